/*
 * Intro activity that answers each framework getter by forwarding to the matching getter on
 * listenApp, so the config resource, config URL, app id and component classes are defined once
 * rather than repeated here. onCreate adds nothing beyond the superclass.
 */
package com.cyrolio.clyde1;

import android.os.Bundle;

import com.bratebex.listen.controller.activity.ListenIntroActivity;

public class BauerIntroActivity extends ListenIntroActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getDefaultConfigRes()
	{
		return listenApp.getConfigResourceId();
	}

	@Override
	public String getConfigUrl()
	{
		return listenApp.getConfigUrl();
	}

	@Override
	public Class getStreamingIntentReceiver()
	{
		return listenApp.getStreamingIntentReceiverClass();
	}

	@Override
	public Class getStreamingService()
	{
		return listenApp.getStreamingServiceClass();
	}

	@Override
	public Class getOnDemandService()
	{
		return listenApp.getOnDemandServiceClass();
	}

	@Override
	public Class getIntroActivity()
	{
		return listenApp.getIntroActivityClass();
	}

	@Override
	public String getAppId()
	{
		return listenApp.getAppId();
	}
}
