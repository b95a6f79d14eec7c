package com.cyrolio.clyde1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;

import server.StandInServer;

/**
 * The app's start as a phone starts it: the stand-in server on the port the bundled config names,
 * the launcher intent through the manifest, the intro's routing to the screen it reaches, whose
 * visible text is printed and whose screenshot goes to target/start.png.
 * Run: {@code mvn -B test -Dtest=Start}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DEFAULT_PORT).start();
        try {
            Activity screen = launch();
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println(visibleText(screen));
            File png = new File("target", "start.png");
            screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Keeps the bundled config, with the server's address in place of the one it names, as the
     * copy the config feed cached from the remote address (the remote one cannot be had); each
     * pair of strings after the address is a text of the config and what replaces it.
     */
    public static void cacheConfig(String serverUrl, String... replace) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String config;
        try (InputStream in = context.getResources().openRawResource(R.raw.bauer_cly_android_config_8_0)) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        config = config.replace("http://127.0.0.1:" + StandInServer.DEFAULT_PORT, serverUrl);
        for (int i = 0; i + 1 < replace.length; i += 2) config = config.replace(replace[i], replace[i + 1]);
        String name = "feed_" + com.renvolia.framework.utils.Utils.Md5(Application.CONFIG_URL);
        Files.write(new File(context.getCacheDir(), name).toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the launcher activity the manifest names and follows its routing: the first screen it
     * starts, or the launcher itself when it starts none within 30 seconds.
     */
    public static Activity launch() throws Exception {
        return launchScreen().get();
    }

    /** The same, the screen's controller (to move it through its lifecycle). */
    public static ActivityController<? extends Activity> launchScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return launchScreen(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The same, started by this intent to the launcher activity (a link's view intent). */
    public static ActivityController<? extends Activity> launchScreen(Intent launcher) throws Exception {
        freshProcess();
        // the host's part: a phone always has an id of its own, Robolectric's none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> left = screen;
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                // a launcher that finished is ended, as a phone ends it
                if (left.get().isFinishing()) left.pause().stop().destroy();
                settle();
                return screen;
            }
            Thread.sleep(20);
        }
        return screen;
    }

    /** The app's singletons, flags and counters as a new process has them: each test starts the app anew. */
    public static void freshProcess() {
        String[][] fields = {
            {"com.renvolia.framework.controller.MainApplication", "startedActivities"},
            {"com.bratebex.listen.controller.activity.ListenActivity", "analyticsScreenInstance"},
            {"com.bratebex.listen.controller.activity.LoginSkipActivity", "exiting"},
            {"com.bratebex.listen.controller.activity.PremiumActivity", "isOpen"},
            {"com.bratebex.listen.controller.activity.NowPlayingActivity", "isOpen"},
            {"com.bratebex.listen.controller.activity.SleepActivity", "sleepAtUptimeMs"},
            {"com.bratebex.listen.utils.AlexaAccountManager", "app"}};
        for (String[] field : fields) reset(field[0], field[1]);
        for (String name : new String[] {"model.AlexaPromotionManager", "model.RevenueCatManager", "model.StationSkipManager",
                "model.UserInfoManager", "model.OblenoManager", "model.SubscriptionsManager", "model.OldListeningManager",
                "model.search.SearchPageManager", "model.DeepLinkManager", "model.welredor.WelredorManager",
                "model.StreamProgressManager", "model.TracklistManager", "model.StationManager", "model.ListeningManager",
                "model.video.VideoManager", "model.SourcepointManager", "model.migration.MigrationPromoManager",
                "model.migration.MigrationManager", "model.SubscriptionsManagerOld", "model.BookmarkManager",
                "model.qualtrics.QualtricsManager", "controller.fragment.SearchFragment", "controller.fragment.SubscriptionsOldFragment",
                "controller.fragment.SettingsFragment", "controller.fragment.SubscriptionsFragment",
                "controller.fragment.SubscriptionsAllFragment", "controller.fragment.premium.PremiumInfoFragment",
                "controller.fragment.premium.PremiumPlanFragment", "controller.fragment.premium.PremiumSuccessFragment",
                "controller.adapter.SubscriptionsSelectionAdapter", "utils.SerendipityManager", "utils.AlexaAccountManager",
                "utils.ChromecastMonitor", "utils.AnalyticsManager"}) {
            reset("com.bratebex.listen." + name, "instance");
        }
        for (String name : new String[] {"model.DynamicHostManager", "model.okhttp3.TritonAdvertManager",
                "model.okhttp3.SharedSettingsManager", "player.AimLoadControl"}) {
            reset("com.renvolia.framework." + name, "instance");
        }
        // the cast backend and the cast stand-ins' router and context
        reset("com.renvolia.framework.chromecast.V3.AimChromecastV3", "instance");
        reset("androidx.mediarouter.media.MediaRouter", "instance");
        reset("com.google.android.gms.cast.framework.CastContext", "sharedInstance");
        // the location SDK's API client, made with the address of the first start's server
        reset("api.ApiClientFactory", "instance");
        // the AndroidX singletons the manifest's providers start, and the providers themselves
        reset("androidx.startup.AppInitializer", "sInstance");
        reset("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        reset("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        freshProcessLifecycle();
        createProviders();
        createBoundServices();
    }

    /** The process's lifecycle as a new process has it (no activity started yet), to be attached to the app by its provider. */
    private static void freshProcessLifecycle() {
        try {
            Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            dispatcher.setAccessible(true);
            ((AtomicBoolean) dispatcher.get(null)).set(false);
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            Object[][] fields = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
                    {"mRegistry", new LifecycleRegistry(owner)}};
            for (Object[] f : fields) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) f[0]);
                field.setAccessible(true);
                field.set(owner, f[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the manifest's content providers, as a phone does when the app's process starts (Robolectric creates one only when it is first resolved). */
    private static void createProviders() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The services created for the app to bind, the app's (its process's) while it lives. */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * The host's part: a phone binds an app to the service's own binder, Robolectric hands a null
     * one unless told. So each of the manifest's services that the app binds (its streaming and
     * on-demand services, MainApplication's; the cast service, AimChromecastV3's) is created and
     * its binder handed to the app's bindService. A later start of the same app finds them, as
     * the app keeps its binding; a new test's app gets new ones, the last test's are let go
     * unended, as a process's death leaves them (Robolectric has quit their players' threads).
     */
    private static void createBoundServices() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        if (!services.isEmpty() && services.get(0).get().getApplication() == app) return;
        services.clear();
        List<String> bound = List.of(app.getStreamingServiceClass().getName(), app.getOnDemandServiceClass().getName(),
                AimChromecastService.class.getName());
        try {
            for (ServiceInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (!bound.contains(declared.name)) continue;
                Intent intent = new Intent().setClassName(app, declared.name);
                ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class), intent).create();
                services.add(service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The created service of that class, to hand it what a phone's system would (a started service's intent). */
    static <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> service : services) if (type.isInstance(service.get())) return type.cast(service.get());
        throw new IllegalStateException(type.getName() + " not created");
    }

    private static void reset(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Class<?> type = field.getType();
            Object fresh = null;
            if (type == boolean.class) fresh = false;
            else if (type == int.class) fresh = 0;
            else if (type == long.class) fresh = 0L;
            field.set(null, fresh);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the screen's loads and posts run for two seconds. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The text of the screen's shown text views, one a line. */
    static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame starts the images' cross-fades; the one a second later shows them
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
