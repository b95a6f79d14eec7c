package com.renvolia.framework.analytics;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.renvolia.framework.model.okhttp3.SharedSettingsManager;

public class AmazonClientManager {

	private final static String ENDPOINT = "sqs.eu-west-1.amazonaws.com";

	private AmazonSQSClient sqsClient = null;

	/**
	 * Always returns a built client, as validateCredentials creates one when none is cached.
	 */
	public AmazonSQSClient sqs() {
		validateCredentials();
		return this.sqsClient;
	}

	/**
	 * Lazily creates the SQS client from the analytics keys held in the
	 * shared settings.
	 */
	public void validateCredentials() {
		if (this.sqsClient == null) {

			// Socket timeout is 70000 ms, so a stalled queue call waits up to 70 seconds.
			ClientConfiguration config = new ClientConfiguration().withSocketTimeout(70000);

			SharedSettingsManager settingsManager = SharedSettingsManager.getInstance();

			// Keys are read only when the client is built, so changed keys take effect after
			// clearClients.
			BasicAWSCredentials creds = new BasicAWSCredentials(settingsManager.getAimAnalyticsAccessKey(), settingsManager.getAimAnalyticsSecretKey());

			this.sqsClient = new AmazonSQSClient(creds, config);
			// The endpoint is fixed, so every queue call goes to this region.
			this.sqsClient.setEndpoint(ENDPOINT);

		}

	}

	/**
	 * Discards the cached client so that it is rebuilt on next use.
	 */
	public void clearClients() {
		this.sqsClient = null;
	}

}
