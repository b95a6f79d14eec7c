/*
 * Runs a local HTTP relay on the loopback interface: a player connects with the remote stream URL
 * as its request path, and the relay fetches that URL and copies the status line, headers and body
 * back to the player. Call init() to bind a free port, read it with getPort(), then call start()
 * to run the accept loop on its own thread, and call stop() to end it. Each connection is served
 * to completion on that one thread, so only one client is handled at a time. When the upstream
 * sends icy-metaint, the body is split into audio and metadata blocks, and each metadata text is
 * handed to Observable observers. A custom connection manager, operator, connection and line
 * parser let the HTTP client accept status lines that begin with ICY instead of HTTP.
 */
package com.renvolia.framework.player;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class StreamProxy extends Observable implements Runnable {
    private static final String TAG = "StreamProxy";
    private int port = 0;
    /**
     * Cleared by stop() and checked by the accept loop and by both copy loops, so a running
     * transfer also ends at its next read. It is volatile because it is written on the caller's
     * thread and read on the proxy thread.
     */
    private volatile boolean isRunning = true;
    private ServerSocket socket;
    private Thread thread;
    private String userAgent = null;
    private Map<String, String> headers;

    /**
     * Lookup table for bytesToHex, indexed by a 4-bit value.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public int getPort() {
        return port;
    }

    public void init() {
        try {
            // Port 0 lets the system pick a free port, which is read back right after binding.
            // Only processes on the same device can reach 127.0.0.1. If binding fails, socket
            // stays null and start() then throws.
            socket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]{(byte) 127, (byte) 0, (byte) 0, (byte) 1}));

            // accept() gives up every 5 seconds, so run() can re-check isRunning instead of
            // blocking forever after stop().
            socket.setSoTimeout(5000);
            port = socket.getLocalPort();
            Log.d(TAG, "PROXY Port " + port + " obtained");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing server: " + e.getMessage());
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void start() {
        if (socket == null) {
            throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
        }

        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        // The flag is cleared before the null check, so calling stop() without start() still
        // clears it and then throws. The join waits at most 5 seconds, and a transfer blocked
        // inside a read can outlast that wait.
        isRunning = false;

        if (thread == null) {
            throw new IllegalStateException("Cannot stop proxy; it has not been started.");
        }

        thread.interrupt();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "PROXY running");

        // A timed-out accept is swallowed and the loop repeats. Other I/O errors are logged and
        // the loop keeps going, so one failed client does not end the proxy.
        while (isRunning) {
            try {
                Socket client = socket.accept();
                if (client == null) {
                    continue;
                }
                Log.d(TAG, "PROXY client connected");
                HttpRequest request = readRequest(client);
                processRequest(request, client);
            } catch (SocketTimeoutException e) {
                // Do nothing
            } catch (IOException e) {
                Log.e(TAG, "Error connecting to client: " + e.getMessage());
            }
        }
        Log.d(TAG, "PROXY Proxy interrupted. Shutting down.");
    }

    /**
     * Reads only the request line, so the player's own request headers are not forwarded. Returns
     * null when the read fails or the client closes before sending a line, and processRequest then
     * just closes the socket.
     */
    private HttpRequest readRequest(Socket client) {
        HttpRequest request = null;
        InputStream is;
        String firstLine;
        try {
            is = client.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            firstLine = r.readLine();
        } catch (IOException e) {
            Log.e(TAG, "Error parsing request", e);
            return request;
        }

        if (firstLine == null) {
            // Empty line passed. Signal to continue the connect-read(request) loop
            Log.d(TAG, "Proxy client closed connection without a request.");
            return request;
        }
        StringTokenizer st = new StringTokenizer(firstLine);
        String method = st.nextToken();
        String uri = st.nextToken();
        String realUri = uri.substring(1);
        request = new BasicHttpRequest(method, realUri);
        return request;
    }

    /**
     * Downloads remote content and returns whatever HttpResponse it gets, even if it is
     * not a 200 OK response, which can happen on redirects or error conditions.
     */
    private HttpResponse download(String url) {
        // Builds a fresh client for each request with only the http scheme registered, on port 80,
        // so every fetch uses the ICY-aware connection classes below. Returns null if execute
        // throws.
        HttpGet request;
        HttpResponse response = null;
        DefaultHttpClient seed = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // We want to wrap our managed connections by overriding two methods. But the
        // connection manager instantiates and returns it's own classes! We've actually got to
        // implement our own connection manager, connection operator, and connection here. At
        // least we get to inherit other stuff.
        MyClientConnManager manager = new MyClientConnManager(seed.getParams(), registry);
        DefaultHttpClient httpclient = new DefaultHttpClient(manager, seed.getParams());
        // HTTP/1.0 together with Connection: close asks for a body that simply runs until the
        // server closes the connection.
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
        request = new HttpGet(url);
        // icy-metadata: 1 asks ICY servers to interleave metadata blocks in the body and to
        // announce their spacing in an icy-metaint response header.
        request.addHeader("icy-metadata", "1");
        request.addHeader("Connection", "close");

        if (userAgent != null) {
            Log.d(TAG, "User-Agent: " + userAgent);
            request.addHeader("User-Agent", userAgent);
        }

        // Headers from setHeaders are added after the defaults with addHeader, so a duplicate name
        // is sent twice rather than replaced.
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
        }

        try {
            Log.d(TAG, "PROXY starting download");
            response = httpclient.execute(request);
            Log.d(TAG, "PROXY downloaded");
        } catch (Exception e) {
            Log.e(TAG, "PROXY Error downloading", e);
        }

        return response;
    }

    // Clients will be served information from this method
    private void processRequest(HttpRequest request, Socket client) throws IllegalStateException, IOException {
        // Serves one client. It fetches the upstream URL, writes the response head back, then
        // relays the body until the upstream ends, isRunning is cleared or the thread is
        // interrupted. A null request or a failed download just closes the sockets.
        if (request == null) {
            client.close();
            return;
        }
        Log.d(TAG, "PROXY Processing");
        String uri = request.getRequestLine().getUri();

        BufferedOutputStream clientOutput = new BufferedOutputStream(client.getOutputStream());

        HttpResponse source = download(uri);
        if (source == null) {
            clientOutput.close();
            client.close();
            return;
        }
        Log.d(TAG, "PROXY Downloading...");
        BufferedInputStream sourceInputStream = new BufferedInputStream(source.getEntity().getContent());
        int icyMetaInt = 0;

        StatusLine statusLine = source.getStatusLine();

        // Replays the upstream status line and all headers, including the icy-* ones, as raw text
        // that ends with a blank line. The status line is printed from its parsed form, so an ICY
        // reply is written with the version the parser assigned.
        HttpResponse response = new BasicHttpResponse(statusLine);
        response.setHeaders(source.getAllHeaders());

        Log.d(TAG, "PROXY Reading headers");
        StringBuilder httpString = new StringBuilder();
        httpString.append(response.getStatusLine().toString()).append("\r\n");
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            Log.d(TAG, "PROXY header: " + header.getName() + ": " + header.getValue());
            httpString.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
        }
        httpString.append("\r\n");

        try {
            byte[] buffer = httpString.toString().getBytes();
            int readBytes = -1;
            Log.d(TAG, "PROXY Writing headers to client");
            clientOutput.write(buffer, 0, buffer.length);

            // Safely check for the icy-metaint header
            Header headerIcyMetaInt = source.getFirstHeader("icy-metaint");
            // A missing or non-numeric icy-metaint leaves icyMetaInt at 0, which selects the plain
            // copy below.
            if (headerIcyMetaInt != null) {
                try {
                    icyMetaInt = Integer.parseInt(headerIcyMetaInt.getValue());
                } catch (NumberFormatException e) {
                    icyMetaInt = 0;
                }
            }

            // Transfer bytes from source to proxy client
            if (icyMetaInt == 0) {
                Log.e(TAG, "PROXY No icy-metaint header");
                // Plain pass-through in 51200-byte reads until end of stream or stop().
                buffer = new byte[51200];
                while (isRunning && (readBytes = sourceInputStream.read(buffer, 0, buffer.length)) != -1) {
                    clientOutput.write(buffer, 0, readBytes);
                }
            } else {
                Log.d(TAG, "PROXY icyMetaInt: " + icyMetaInt);
                // The buffer holds exactly one audio block. totalReadSoFar counts the bytes of it
                // that are filled, and reads are repeated at that offset until the block is full,
                // because read may return fewer bytes than asked for.
                buffer = new byte[icyMetaInt];
                readBytes = sourceInputStream.read(buffer, 0, buffer.length);
                int totalReadSoFar = readBytes; // bytes of the current audio segment read so far
                while (isRunning && readBytes != -1) {
                    if (totalReadSoFar < icyMetaInt) {
                        // we didn't read enough bytes from the remote stream
                        readBytes = sourceInputStream.read(buffer, totalReadSoFar, icyMetaInt - totalReadSoFar);
                        totalReadSoFar += readBytes;
                    } else {
                        // Write audio data
                        clientOutput.write(buffer, 0, icyMetaInt);
                        // Next byte has meta data length
                        byte[] metaFlag = new byte[1];
                        sourceInputStream.read(metaFlag, 0, 1);
                        // The byte after each audio block gives the metadata length in 16-byte
                        // units: 2 means 32 bytes follow. A value of 0 means there is no metadata
                        // this time, and only that single byte is forwarded.
                        int metaLength = metaFlag[0] * 16;
                        // Read and write the bytes. Oh, and 0 means you don't have to read any more bytes.
                        if (metaLength > 0) {
                            // The length byte stays at index 0 so the whole block can be forwarded
                            // unchanged. The text goes into indexes 1 to metaLength, with reads
                            // looping on short reads.
                            byte[] metaBuffer = new byte[metaLength + 1];
                            metaBuffer[0] = metaFlag[0];

                            readBytes = sourceInputStream.read(metaBuffer, 1, metaLength);
                            int metaReadSoFar = readBytes;
                            while (metaReadSoFar < metaLength && readBytes != -1) {
                                readBytes = sourceInputStream.read(metaBuffer, 1 + metaReadSoFar, metaLength - metaReadSoFar);
                                metaReadSoFar += readBytes;
                            }

                            // Observers are notified on the proxy thread, before the block is
                            // written to the client.
                            parseMetaData(metaBuffer, 1, metaLength);

                            // re-write the meta length and message to the client stream
                            clientOutput.write(metaBuffer, 0, metaBuffer.length);
                        } else {
                            clientOutput.write(metaFlag, 0, 1);
                        }

                        // Expect a new ICY segment
                        totalReadSoFar = 0;
                    }

                    // yield gives other threads a turn between iterations, and the interrupt check
                    // lets stop() end a metadata stream after the current read.
                    Thread.yield();
                    if (Thread.currentThread().isInterrupted()) {
                        Log.d(TAG, "PROXY Interrupted");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "PROXY Exception: " + e.getMessage());
        } finally {
            sourceInputStream.close();
            clientOutput.close();
            client.close();
        }
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Copies the metadata bytes, decodes them with the platform default charset and keeps the text
     * before the first NUL, for example StreamTitle='A - B'; followed by NUL padding. If there is
     * no NUL, observers are not notified.
     */
    protected void parseMetaData(byte[] mText, int offset, int length) {
        byte[] mdBytes = new byte[length];
        System.arraycopy(mText, offset, mdBytes, 0, length);
        String metadataText = new String(mdBytes);
        // terminated by a '\0'
        final int EOS = metadataText.indexOf("\0");
        if (EOS != -1) {
            metadataText = metadataText.substring(0, EOS);
            Log.d(TAG, "PROXY metadataText: " + metadataText);
            setChanged();
            notifyObservers(metadataText);
        }
    }

    /**
     * Exists to swap in MyClientConnectionOperator, which creates MyClientConnection, whose
     * response parser uses IcyLineParser.
     */
    class MyClientConnManager extends SingleClientConnManager {
        private MyClientConnManager(HttpParams params, SchemeRegistry schemeRegistry) {
            super(params, schemeRegistry);
        }

        @Override
        protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
            return new MyClientConnectionOperator(sr);
        }
    }

    class MyClientConnectionOperator extends DefaultClientConnectionOperator {

        public MyClientConnectionOperator(SchemeRegistry sr) {
            super(sr);
        }

        @Override
        public OperatedClientConnection createConnection() {
            return new MyClientConnection();
        }
    }

    /**
     * Keeps the DefaultClientConnection behaviour but parses response heads with IcyLineParser in
     * place of the default line parser.
     */
    class MyClientConnection extends DefaultClientConnection {
        @Override
        protected HttpMessageParser createResponseParser(SessionInputBuffer buffer, HttpResponseFactory responseFactory, HttpParams params) {
            return new DefaultResponseParser(buffer, new IcyLineParser(), responseFactory, params);
        }
    }

    private class IcyLineParser extends BasicLineParser {
        private static final String ICY_PROTOCOL_NAME = "ICY";

        @Override
        public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) {
            // Standard HTTP prefixes are accepted first; otherwise the same cursor rules are
            // applied to a three-letter ICY prefix.
            if (super.hasProtocolVersion(buffer, cursor)) {
                return true;
            }

            int index = cursor.getPos();

            if (buffer.length() < 3) {
                return false;
            }
            // A negative position tests the last three characters, and position 0 skips leading
            // whitespace first. Any other position is tested where it stands.
            if (index < 0) {
                // end of line, no matter which protocol
                // testing the prefix is still acceptable
                index = buffer.length() - 3;
            } else if (index == 0) {
                // beginning of line, seek protocol prefix
                while ((index < buffer.length())
                        && HTTP.isWhitespace(buffer.charAt(index))) {
                    index++;
                }
            }

            if (index + 3 > buffer.length()) {
                return false;
            }

            return buffer.substring(index, index + 3).equals(ICY_PROTOCOL_NAME);
        }

        @Override
        public Header parseHeader(CharArrayBuffer buffer) throws ParseException {
            return super.parseHeader(buffer);
        }

        @Override
        public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException {
            if (buffer == null) {
                throw new IllegalArgumentException("Char array buffer may not be null");
            }
            if (cursor == null) {
                throw new IllegalArgumentException("Parser cursor may not be null");
            }

            final String protoname = ICY_PROTOCOL_NAME;
            final int protolength = protoname.length();

            int index = cursor.getPos();

            // The buffer must hold ICY plus at least four more characters, so 'ICY 200 OK' passes.
            // A line that does not start with ICY is handed on to the HTTP parser.
            final int protoIndex = index;
            final int indexTo = cursor.getUpperBound();

            skipWhitespace(buffer, cursor);

            index = cursor.getPos();

            // long enough for the protocol name and four more characters?
            if (index + protolength + 4 > indexTo) {
                throw new ParseException("Not a valid protocol version: " + buffer.substring(protoIndex, indexTo));
            }

            // check the protocol name
            if (!buffer.substring(index, index + protolength).equals(protoname)) {
                return super.parseProtocolVersion(buffer, cursor);
            }

            // Only the name is consumed, and the status code that follows is left for status-line
            // parsing. ICY is reported as version 1.0 through createProtocolVersion.
            cursor.updatePos(index + protolength);

            return createProtocolVersion(1, 0);
        }

        @Override
        public RequestLine parseRequestLine(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException {
            return super.parseRequestLine(buffer, cursor);
        }

        @Override
        public StatusLine parseStatusLine(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException {
            return super.parseStatusLine(buffer, cursor);
        }
    }

    /**
     * Formats the first bufferLength bytes as uppercase hex, two characters per byte: {0x0A, 0xFF}
     * with length 2 gives '0AFF'. bufferLength must not exceed bytes.length.
     */
    public static String bytesToHex(byte[] bytes, int bufferLength) {
        char[] hexChars = new char[bufferLength * 2];
        int v;
        for (int j = 0; j < bufferLength; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
