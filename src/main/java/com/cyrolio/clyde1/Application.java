/*
 * Supplies the framework's base application with this app's settings: an app id, a remote config
 * location with a bundled raw config resource, and the streaming service, on-demand service,
 * intent receiver and intro activity classes the framework should use. Each override returns a
 * fixed constant or class literal, so these values change only by editing this class.
 */
package com.cyrolio.clyde1;

import com.bratebex.listen.controller.ListenMainApplication;
import com.cyrolio.clyde1.receiver.StreamingIntentReceiver;

public class Application extends ListenMainApplication
{
	private static final String APP_ID = "cly";

	protected static final String CONFIG_URL = "https://apps1.config.example/startup/stationapps/station_android_config_8_0.xml";
	protected static final int CONFIG_RESOURCE_ID = R.raw.bauer_cly_android_config_8_0;


    @Override
    public String getConfigUrl()
    {
        return CONFIG_URL;
    }

    @Override
    public String getAppId()
    {
        return APP_ID;
    }

    @Override
    public int getConfigResourceId()
    {
        return CONFIG_RESOURCE_ID;
    }

	/**
	 * The streaming and on-demand classes here must stay the same as the ones
	 * StreamingIntentReceiver returns, so both paths start the same services.
	 */
	@Override
	public Class getStreamingServiceClass()
	{
		return BauerStreamingService.class;
	}

	@Override
	public Class getOnDemandServiceClass()
	{
		return BauerOnDemandService.class;
	}

	@Override
	public Class getStreamingIntentReceiverClass()
	{
		return StreamingIntentReceiver.class;
	}

	@Override
	public Class getIntroActivityClass()
	{
		return BauerIntroActivity.class;
	}
}
