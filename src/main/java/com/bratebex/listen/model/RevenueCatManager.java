/*
 * Wraps the RevenueCat Purchases SDK in a process-wide singleton that configures the SDK, queries
 * offerings and subscription products, and runs purchases, restores and logins. It turns each
 * asynchronous SDK callback into a broadcast to registered RevenueCatListener objects. Each SDK
 * result is also cached in a field, so the synchronous getters and the price and period text
 * helpers read whatever the latest callback stored. init must run first with a non-null API key,
 * because every SDK-facing method returns silently while apiKey is null and the Purchases shared
 * instance exists only after configure. Package selection, subscription status and price strings
 * are all derived from the cached offering and customer info.
 */
package com.bratebex.listen.model;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bratebex.listen.controller.ListenMainApplication;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one shared set of cached SDK results; callers reach it through getInstance, since the
 * constructor is private.
 */
public class RevenueCatManager {

	private final static String TAG = "RevenueCatManager";
    
    /**
     * Entitlement identifier looked up in customer info by isSubscribed and isPlayStorePurchase.
     */
    private static final String ENTITLEMENT = "premium";
    
	// SKUs
	private static final String PREMIUM_SKU = "premium";

	// Tags
	private static final String BRAND_CODE_TAG = "brandcode";
	/**
	 * Attribute keys sent with setAttributes; the user-id key is filled on init and login and
	 * blanked on logout.
	 */
	private static final String SHEPHERD_USER_ID_TAG = "shepherd_user_id";
	
	// Support checks;
	private static final int SUPPORT_CHECKS = 2;
	
	/**
	 * Stays null until init receives a key; every SDK-facing method checks it and returns without
	 * effect while it is null, which also keeps them from calling Purchases before configure.
	 */
	private String apiKey = null;

	// Purchases
	private Offerings currentOfferings;
	/**
	 * Current offering of currentOfferings; source of the package list, the default package and
	 * the premium SKU.
	 */
	private Offering currentOffering;
	private List<StoreProduct> currentSkus;
	/**
	 * Set only when a purchase completes.
	 */
	private StoreTransaction currentPurchase;
	/**
	 * Replaced by each successful login, purchase, restore or updateCustomerInfo callback;
	 * isSubscribed and isPlayStorePurchase read it.
	 */
	private CustomerInfo currentCustomerInfo;
	/**
	 * Package the user has chosen, set by setDefaultPackage or setCurrentPackage and compared by
	 * reference in isSelected.
	 */
	private Package currentPackage;
	
	/**
	 * Iteration over a CopyOnWriteArrayList works on a snapshot, so a listener may add or remove
	 * listeners while an event is being dispatched.
	 */
	private CopyOnWriteArrayList<RevenueCatListener> listeners = new CopyOnWriteArrayList<RevenueCatListener>();
	
	private static RevenueCatManager instance;
	/**
	 * Results of the two asynchronous canMakePayments checks started by init; supportChecks counts
	 * how many have answered so that init completion is sent once, after both.
	 */
	private boolean billingSupported = false;
	private boolean subscriptionsSupported = false;
	private int supportChecks = 0;
	
	/**
	 * Application object used as the SDK context and for settings and localized strings.
	 */
	private ListenMainApplication app;
	
	/**
	 * Creates the single instance on first call; the instance captures the application object at
	 * that moment, so ListenMainApplication.getInstance must already return it.
	 */
	public static RevenueCatManager getInstance() {
		
		if( instance == null ) {
			instance = new RevenueCatManager();
		}
		
		return instance;
	}
	
	private RevenueCatManager() {
		
		this.app = ListenMainApplication.getInstance();
	}
	
	
	/**
	 * Initialise the SDK
	 */
	public void init( String apiKey, String brandCode ) {
		
		// Configures the SDK for each call, tagging the customer with the brand code and, when a
		// stored user ID exists, identifying them by that ID instead of an anonymous one.
		Log.d( TAG, "init()" );
		
		Purchases.setLogLevel(LogLevel.VERBOSE);
		
		// Get user ID
		String userId = app.settings.getString( "userIdv9" );

		this.apiKey = apiKey;

		Log.d( TAG, "userId: " + userId );
		Log.d( TAG, "apiKey: " + this.apiKey );
		Log.d( TAG, "brandCode: " + brandCode );
		
		Map<String, String> attributes = new HashMap<>();
		attributes.put( BRAND_CODE_TAG, brandCode );


		// With a null key nothing is configured and no init-complete event is sent, so listeners
		// waiting for onInitComplete get no answer.
		if( apiKey != null ) {
			PurchasesConfiguration purchasesConfiguration;
			
			// If we have a user ID
			if( userId != null ) {
				Log.d( TAG, "Initialising with user ID (" + userId + ")" );
				
				attributes.put( SHEPHERD_USER_ID_TAG, userId );
				
				purchasesConfiguration = new PurchasesConfiguration.Builder( this.app, this.apiKey )
					.appUserID( userId )
					.build();
				
			} else {
				Log.d( TAG, "Initialising with no user ID" );
				
				purchasesConfiguration = new PurchasesConfiguration.Builder( this.app, this.apiKey )
				.build();
			}
			
			Purchases.configure( purchasesConfiguration );
			// Attributes are set only after configure, because getSharedInstance needs a
			// configured SDK.
			Purchases.getSharedInstance().setAttributes(attributes);
		
			// Reset so a repeated init counts its own two answers; the two callbacks may arrive in
			// either order, and whichever arrives second sends onInitComplete with both flags.
			this.supportChecks = 0;
			// First check: general billing availability on the device.
			Purchases.canMakePayments( this.app, supported -> {
				this.billingSupported = supported;
				Log.d( TAG, "billingSupported: " + this.billingSupported );
				
				if( ++supportChecks == SUPPORT_CHECKS ) {
					this.onInitComplete( this.billingSupported, this.subscriptionsSupported );
				}
			});
			
			// Second check: the same call restricted to the subscriptions feature.
			List<BillingFeature> features = new ArrayList<BillingFeature>();
			features.add(BillingFeature.SUBSCRIPTIONS);
			Purchases.canMakePayments( this.app, features, supported -> {
				this.subscriptionsSupported = supported;
				Log.d( TAG, "subscriptionsSupported: " + this.subscriptionsSupported );
				
				if( ++supportChecks == SUPPORT_CHECKS ) {
					this.onInitComplete( this.billingSupported, this.subscriptionsSupported );
				}
			});
			

		} else {
			Log.e( TAG, "RevenueCat not initialising" );
			Log.e( TAG, "apiKey: " + apiKey );
		}
	}
	
	
	/**
	 * Login with user ID
	 */
	public void login( String userId, String brandCode ) {
		
		// Switches the SDK identity to userId after updating the id and brand attributes; a null
		// userId does nothing.
		Log.d( TAG, "login()" );

		if( this.apiKey == null ) {
			return;
		}
		
		Log.d( TAG, "userId: " + userId );
		Log.d( TAG, "brandCode: " + brandCode );

		if( userId != null ) {
			
			Map<String, String> attributes = new HashMap<>();
			attributes.put( SHEPHERD_USER_ID_TAG, userId );
			attributes.put( BRAND_CODE_TAG, brandCode );
			Purchases.getSharedInstance().setAttributes(attributes);
			
			Purchases.getSharedInstance().logIn( userId, new LogInCallback() {
				@Override
			    public void onReceived(CustomerInfo customerInfo, boolean created) {
			    	Log.d( TAG, "onReceived()" );
			    	Log.d( TAG, "purchaserInfo: " + customerInfo );
			    	
			    	// Cached before listeners are told, so they can call getCustomerInfo or
			    	// isSubscribed inside onLogin.
			    	currentCustomerInfo = customerInfo;
			    	onLogin( customerInfo );

			    }

				@Override
			    public void onError(PurchasesError error) {
			    	Log.e( TAG, "onError()" );
			    	Log.e( TAG, "error: " + error );
			    	// Login failures are reported through onRestoreError, as the listener
			    	// interface has no login-error callback.
			    	onRestoreError( error );
			    }
			});
		}
	}

	
	/**
	 * Logout
	 */
	public void logout() {
		
		// Blanks the user-id attribute before logOut is called, so the change is recorded against
		// the user who is leaving.
		Log.d( TAG, "logout()" );

		if( this.apiKey == null ) {
			return;
		}

		Map<String, String> attributes = new HashMap<>();
		attributes.put( SHEPHERD_USER_ID_TAG, "" );
		Purchases.getSharedInstance().setAttributes(attributes);
		
		Purchases.getSharedInstance().logOut();
	}

	
	/**
	 * Check offerings
	 */
	public void checkOfferings() {
		
		// Fetches offerings, caches them with their current offering, picks the default package,
		// then notifies listeners.
		Log.d( TAG, "checkOfferings()" );
        
		if( this.apiKey == null ) {
			return;
		}

		Purchases.getSharedInstance().getOfferings( new ReceiveOfferingsCallback() {
			  @Override
			  public void onReceived(Offerings offerings) {
				  Log.d( TAG, "onReceived(Offerings)" );
				  Log.d( TAG, "offerings: " + offerings );
				  currentOfferings = offerings;
				  
				  if( currentOfferings != null ) {
					  // The current offering and default package are set before onOfferings fires,
					  // so listeners already see a monthly package selected when one exists.
					  currentOffering = currentOfferings.getCurrent();
					  
					  // Set the default package
					  setDefaultPackage();
				  }
				  
				  // Listeners are notified even when offerings is null; the cached current
				  // offering and package then keep their earlier values.
				  onOfferings( offerings );
			  }
			  @Override
			  public void onError(PurchasesError error) {
				  Log.e( TAG, "onError(Offerings)" );
				  Log.e( TAG, "error: " +  error);
				  onOfferingsError( error );
			  }
		});
	}
	
	
	/**
	 * Check subscriptions
	 * @param subscriptionSkus 
	 */
	public void checkSubscriptions( List<String> subscriptionSkus ) {
		
		// Looks up store products for the given subscription SKUs, caching the list for
		// getSubscriptions before notifying listeners.
		Log.d( TAG, "checkSubscriptions(" + subscriptionSkus + ")" );
        
		if( this.apiKey == null ) {
			return;
		}

		Purchases.getSharedInstance().getSubscriptionSkus( subscriptionSkus, new GetStoreProductsCallback() {
			  @Override
			  public void onReceived(List<StoreProduct> skus) {
				  Log.d( TAG, "onReceived(SubscriptionSkus)" );
				  Log.d( TAG, "skus: " + skus );
				  currentSkus = skus;
				  onSubscriptions( skus );
			  }
			  @Override
			  public void onError(PurchasesError error) {
				  Log.e( TAG, "onError(SubscriptionSkus)" );
				  Log.e( TAG, "error: " +  error);
				  onSubscriptionsError( error );
			  }
		});
	}
	
	
	/**
	 * Make purchase
	 * @param activity
	 * @param packageToPurchase
	 */
	public void makePurchase( final Activity activity, Package packageToPurchase ) {

		// Starts the store purchase flow for a package on the given activity; results arrive
		// through onPurchase or onPurchaseError.
		Log.d( TAG, "makePurchase(" + packageToPurchase + ")" );
        
		if( this.apiKey == null ) {
			return;
		}

		// A missing package is reported to the user with a long toast.
		if( packageToPurchase == null ) {
			Log.e( TAG, "onError()" );
			Log.e( TAG, "No package defined." );
	    	Toast toast = Toast.makeText( activity, "Error: No package defined", Toast.LENGTH_LONG );
	    	toast.show();
		}
		
		try {

			Purchases.getSharedInstance().purchasePackage( activity, packageToPurchase, new PurchaseCallback() {
				@Override
			    public void onCompleted(StoreTransaction purchase, CustomerInfo customerInfo) {
			    	Log.d( TAG, "onCompleted()" );
			    	Log.d( TAG, "purchase: " + purchase );
			    	Log.d( TAG, "purchaserInfo: " + customerInfo );
			    	
			    	// Purchase and customer info are cached before dispatch so listeners can query
			    	// subscription state right away.
			    	currentPurchase = purchase;
			    	currentCustomerInfo = customerInfo;
			    	
			    	onPurchase( purchase, customerInfo );

			    }

				@Override
			    public void onError(PurchasesError error, boolean userCancelled) {
			    	Log.e( TAG, "onError()" );
			    	Log.e( TAG, "error: " + error );
			    	Log.e( TAG, "userCancelled: " + userCancelled );
			    	onPurchaseError( error, userCancelled );
			    }
			});
			
		} catch( Exception e ) {
			Log.e( TAG, "onError()" );
			Log.e( TAG, "Exception: " +  e.getMessage() );
			e.printStackTrace();
			// A synchronous exception while starting the purchase is reported with a null error
			// and userCancelled false, so onPurchaseError handlers must accept a null error.
			onPurchaseError( null, false );
		}
	}
	
	
	/**
	 * Restore previous purchases
	 */
	public void restorePurchases() {
		
		// Asks the SDK to restore the store account's purchases; the returned customer info
		// replaces the cache before onRestore fires.
		Log.d( TAG, "restorePurchases()" );
        
		if( this.apiKey == null ) {
			return;
		}

		Purchases.getSharedInstance().restorePurchases( new ReceiveCustomerInfoCallback() {
			  @Override
			  public void onReceived(CustomerInfo customerInfo) {
				  Log.d( TAG, "onReceived()" );
				  Log.d( TAG, "purchaserInfo: " + customerInfo );
				  currentCustomerInfo = customerInfo;
				  onRestore( customerInfo );
			  }
			  
			  @Override
			  public void onError(PurchasesError error) {
				  Log.e( TAG, "onError()" );
				  Log.e( TAG, "error: " +  error);
				  onRestoreError( error );
			  }
		});
	}	
	
	
	/**
	 * Update the purchaser info
	 */
	public void updateCustomerInfo() {
		
		// Refreshes the cached customer info without notifying listeners; errors are only logged,
		// leaving the old cache in place.
		Log.d( TAG, "updateCustomerInfo()" );
        
		if( this.apiKey == null ) {
			return;
		}
		
		Purchases.getSharedInstance().getCustomerInfo( new ReceiveCustomerInfoCallback() {
			      @Override
			      public void onReceived(CustomerInfo customerInfo) {
			    	  Log.d( TAG, "onReceived(CustomerInfo)" );
			    	  Log.d( TAG, "purchaserInfo: " + customerInfo );
			    	  currentCustomerInfo = customerInfo;
			      }
			      @Override
			      public void onError(PurchasesError error) {
			    	  Log.e( TAG, "onError(CustomerInfo)" );
			    	  Log.e( TAG, "error: " +  error);
			      }
			 });
	}
	
	
	/**
	 * Get products
	 */
	public Offerings getProducts() {
		// Null until checkOfferings has succeeded.
		return this.currentOfferings;
	}

	
	/**
	 * Get subscriptions
	 */
	public List<StoreProduct> getSubscriptions() {
		// Null until checkSubscriptions has succeeded.
		return this.currentSkus;
	}
	
	
	/**
	 * Get previous purchase
	 */
	public StoreTransaction getPurchase() {
		// Null until a purchase completes in this process.
		return this.currentPurchase;
	}
	
	/**
	 * Get the purchaser info
	 */
	public CustomerInfo getCustomerInfo() {
		return this.currentCustomerInfo;
	}
	
	/**
	 * Get the current subscription status
	 */
	public boolean isSubscribed() {
		
		// True only when cached customer info holds an active entitlement under the entitlement
		// key; no customer info gives false, and a failed lookup or any exception thrown along the
		// chain ends in the catch and also gives false.
		try {
			if( this.currentCustomerInfo != null ) {
				EntitlementInfo entitlement = this.currentCustomerInfo.getEntitlements().get(ENTITLEMENT);
				return entitlement.isActive();
			}
		} catch( Exception e ){}
		
		return false;
	}
	
	/**
	 * Get supported
	 */
	public boolean isSubscriptionSupported() {
		// Both init checks must have reported true; before they answer, both flags are false.
		return (this.billingSupported && this.subscriptionsSupported);
	}


	/**
	 * Set the default package
	 */
	public void setDefaultPackage() {
		
		// The loop does not stop at a match, so when several monthly packages exist the last one
		// wins; with none, or with no offering, currentPackage keeps its earlier value.
		if( this.currentOffering != null ) {
			// Pick the monthly package
	        List<Package> packages = this.currentOffering.getAvailablePackages();
	        for (Package pkg : packages) {
	        	if( pkg.getPackageType() == PackageType.MONTHLY ) {
	        		this.currentPackage = pkg;
	        	}
	        }
		}
	}
	
	/**
	 * Set the current package
	 */
	public void setCurrentPackage( Package packageVO ) {
		// Stores the reference that isSelected compares against by identity.
		this.currentPackage =packageVO;
	}


	/**
	 * Get the premium SKU
	 */
	public String getPremiumSku() {
		
		// Takes the product SKU of the first available package in the current offering, falling
		// back to the fixed premium SKU when there is no offering, no package or no product.
		if( this.currentOffering != null ) {
			
			List<Package> packages = this.currentOffering.getAvailablePackages();
			
			if( packages != null && packages.size() > 0 ) {
				Package pack = packages.get( 0 );
				StoreProduct product = pack.getProduct();
				
				if( product != null ) {
					return product.getSku();
				}
			}
		}
		
		return PREMIUM_SKU;
	}
	
	/**
	 * Get the premium package
	 */
	public Package getPremiumPackage() {
		
		// First available package of the current offering, or null when there is none.
		if( this.currentOffering != null ) {
			List<Package> packages = this.currentOffering.getAvailablePackages();
			
			if( packages != null && packages.size() > 0 ) {
				Package pack = packages.get( 0 );
				return pack;
			}
		}
		
		return null;
	}
    
    /**
     * Get the package list
     */
	public List<Package> getPremiumPackages() {
		
		// Returns the offering's own package list; without an offering it returns a new empty
		// list, so callers can iterate without a null check.
		if( this.currentOffering != null ) {
			List<Package> packages = this.currentOffering.getAvailablePackages();
			return packages;
		}
		
		return new ArrayList<>();
	}
	
	
	/**
	 * Count the premium packages
	 */
	public int countPremiumPackages() {
		
		// Zero when no offering is cached.
		if( this.currentOffering != null ) {
			List<Package> packages = this.currentOffering.getAvailablePackages();
			return packages.size();
		}
		
		return 0;
	}
	
	/**
	 * Get if the purchase was a Play Store one
	 */
	public boolean isPlayStorePurchase() {
		
		// Looks only at active entitlements, so a premium entitlement that is no longer active
		// gives false, as does any missing step in the chain.
		Log.e( TAG, "isPlayStorePurchase()" );
		
		if( this.currentCustomerInfo != null ) {
			EntitlementInfos entitlementInfos = this.currentCustomerInfo.getEntitlements();
			if( entitlementInfos != null ) {
				Map<String, EntitlementInfo> entitlementMap = entitlementInfos.getActive();
				if( entitlementMap != null ) {
					if( entitlementMap.containsKey(ENTITLEMENT) ) {
						EntitlementInfo info = entitlementMap.get(ENTITLEMENT);
						if( info != null ) {
							Log.e( TAG, "info.getStore(): " + info.getStore() );
							return (info.getStore().equals(Store.PLAY_STORE));
						}
					}
				}
			}
			
			
		}
		
		return false;
	}
	

	/**
	 * Get the billing period
	 * @param period 
	 */
	public String getPeriodText( String period ) {
		
		// Maps an ISO 8601 period to a localized label: fixed week, month and year periods have
		// their own strings, P4W2D is shown as 30 days, and any other period keeps only its digits
		// for the days template, so P14D gives the template with #DAYS# replaced by 14; period
		// must be non-null.
		Log.d( TAG, "getPeriodText(" + period + ")" );
		
		 if( period.equals("P1W") ) {
			return app.getLanguageString("premium_multi_1_week");
			
		} else if( period.equals("P1M") ) {
			return app.getLanguageString("premium_multi_1_month");
			
		} else if( period.equals("P2M") ) {
			return app.getLanguageString("premium_multi_2_month");
			
		} else if( period.equals("P3M") ) {
			return app.getLanguageString("premium_multi_3_month");
				
		} else if( period.equals("P6M") ) {
			return app.getLanguageString("premium_multi_6_month");
												
		} else if( period.equals("P1Y") ) {
			return app.getLanguageString("premium_multi_1_year");
												
		} else if( period.equals("P4W2D") ) {
			String text = app.getLanguageString("premium_multi_days");
			text = text.replace( "#DAYS#", "30" );
			return text;
			
		} else {
			String days = period.replaceAll("[^0-9]","");
			String text = app.getLanguageString("premium_multi_days");
			text = text.replace( "#DAYS#", days );
			return text;
		}
	}


	/**
	 * Get the price per month
	 * @param product
	 */
	public String getPricePerMonth( StoreProduct product ) {
		
		Log.d( TAG, "getPricePerMonth(" + product + ")" );
		
			// Divides the price in micros by the months in the period and formats it; for example,
			// a P1Y product at 59,990,000 micros gives 4,999,166.67 micros, which getPriceText
			// shows as about 5.00 per month.
			String period = product.getPeriod().getIso8601();
			
			double amount = 0;
			if( period.equals("P1M") ) {
				amount = (double)product.getPrice().getAmountMicros();
				return getPriceText( amount ) + " / " + app.getLanguageString( "premium_multi_month" );
				
			} else if( period.equals("P2M") ) {
				amount = (double)(product.getPrice().getAmountMicros() / 2.0);
				return getPriceText( amount ) + " / " + app.getLanguageString( "premium_multi_month" );
					
			} else if( period.equals("P3M") ) {
				amount = (double)(product.getPrice().getAmountMicros() / 3.0);
				return getPriceText( amount ) + " / " + app.getLanguageString( "premium_multi_month" );
					
			} else if( period.equals("P6M") ) {
				amount = (double)(product.getPrice().getAmountMicros() / 6.0);
				return getPriceText( amount ) + " / " + app.getLanguageString( "premium_multi_month" );
													
			} else if( period.equals("P1Y") ) {
				amount = (double)(product.getPrice().getAmountMicros() / 12.0);
				return getPriceText( amount ) + " / " + app.getLanguageString( "premium_multi_month" );
			}
			
			// Periods other than these five get a fixed placeholder price in pounds rather than a
			// computed one.
			return "\u00a3??.?? / " + app.getLanguageString( "premium_multi_month" );
	}

	
	/**
	 * Get the total price
	 * @param product
	 */
	public String getPriceTotal( StoreProduct product ) {

		// Returns the store's own formatted price string unchanged.
		Log.d( TAG, "getPriceTotal(" + product + ")" );
		
		return product.getPrice().getFormatted();
	}
	

	/**
	 * Get the price saving %
	 * @param product
	 */
	public String getPriceSaving( StoreProduct product ) {

		// Compares the product's per-month price with the monthly package's price using integer
		// micros, so each division truncates toward zero.
		Log.d( TAG, "getPriceSaving(" + product + ")" );
		
		long amount = product.getPrice().getAmountMicros();
		
		long savingPercent = 0;
		StoreProduct monthlyProduct = getMonthlyProduct();
		if( monthlyProduct != null ) {
		
			String period = product.getPeriod().toString();
			
			long pricePerMonth = monthlyProduct.getPrice().getAmountMicros();
			long pricePerPeriod = amount;
			
			Log.d( TAG, "pricePerPeriod: " + pricePerPeriod );
			Log.d( TAG, "pricePerMonth: " + pricePerMonth );
			
			if( period.equals("P1M") ) {
				savingPercent = (((pricePerPeriod) - pricePerMonth) * 100L / pricePerMonth);
				
			} else if( period.equals("P2M") ) {
				savingPercent = ((( pricePerPeriod / 2L) - pricePerMonth) * 100L / pricePerMonth);
					
			} else if( period.equals("P3M") ) {
				savingPercent = ((( pricePerPeriod / 3L) - pricePerMonth) * 100L / pricePerMonth);
					
			} else if( period.equals("P6M") ) {
				savingPercent = ((( pricePerPeriod / 6L) - pricePerMonth) * 100L / pricePerMonth);
													
			} else if( period.equals("P1Y") ) {
				// Example: with a monthly price of 4,990,000 and a yearly one of 39,990,000,
				// 39,990,000 / 12 = 3,332,500, minus 4,990,000 is -1,657,500, and times 100
				// divided by 4,990,000 truncates to -33, shown as 33%.
				savingPercent = ((( pricePerPeriod / 12L) - pricePerMonth) * 100L / pricePerMonth);
			}
		}

		
		// Math.abs drops the sign, so only the size of the difference is shown; with no monthly
		// package, or a period outside the five listed, the text shows 0%.
		String text = app.getLanguageString( "premium_multi_save" ) + " " + Math.abs(savingPercent) + "%";
		
		return text;
	}
	

	/**
	 * Get the monthly product
	 */
	private StoreProduct getMonthlyProduct() {
		
		// First package typed MONTHLY in the current offering, or null; getPriceSaving uses its
		// price as the baseline.
		List<Package> packages = getPremiumPackages();
		for( Package pack:packages ) {
			if( pack.getPackageType() == PackageType.MONTHLY ) {
				return pack.getProduct();
			}
		}
		
		return null;
	}
	

	/**
	 * Get the price text
	 */
	private String getPriceText( double amount ) {
		
		Log.d( TAG, "getPriceText(" + amount + ")" );

		// Amounts are in micros, so dividing by 1,000,000 gives currency units, formatted with the
		// device locale's currency; every comma in the result, whether decimal or grouping
		// separator, is then replaced by a period.
		String text = NumberFormat.getCurrencyInstance(Locale.getDefault()).format((amount/1000000.0)).replace(",", ".");
		
		return text;
	}

	
	/**
	 * Get if the package is selected
	 * @param packageVO 
	 */
	public boolean isSelected( Package  packageVO ) {
		
		// Identity comparison: a different Package object for the same product does not count as
		// selected.
		return (this.currentPackage == packageVO);
	}


	/**
	 * Get the error text
	 * @param error 
	 */
	public String getErrorText( PurchasesError error ) {

		// Builds the message followed by the error code name in brackets; error must be non-null
		// because both its message and code are read.
		Log.e( TAG, "getErrorText(" + error.getMessage() + ")" );
		
		String errorMessage = error.getMessage();
		errorMessage += " [" + error.getCode().name() + "]";
		
		return errorMessage;
	}
	
	
	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per event.
	 */
	public void addEventListener( RevenueCatListener listener ) {
		
		if( !this.listeners.contains(listener) ) {
			this.listeners.add( listener );
		}
	}

	
	/**
	 * Removing a listener that was never registered has no effect.
	 */
	public void removeEventListener( RevenueCatListener listener ) {
		
		this.listeners.remove( listener );
	}
	
	
    /**
     * Interface to return the product responses
     */
    public interface RevenueCatListener {
    	
    	/**
    	 * Sent once per init call, after both support checks have answered.
    	 */
    	public void onInitComplete( boolean billingSupported, boolean subscriptionsSupported );
    	
    	public void onOfferings( Offerings offerings );
    	public void onOfferingsError( PurchasesError error );
    	
    	public void onSubscriptions( List<StoreProduct> skus );
    	public void onSubscriptionsError( PurchasesError error );
    	
    	public void onPurchase( StoreTransaction purchase, CustomerInfo purchaserInfo );
    	public void onPurchaseError( PurchasesError error, boolean userCancelled );
    	
    	public void onRestore( CustomerInfo purchaserInfo );
    	public void onRestoreError( PurchasesError error );
    	
    	/**
    	 * Receives the customer info from a successful login; login failures arrive through
    	 * onRestoreError.
    	 */
    	public void onLogin( CustomerInfo purchaserInfo );
    }


    /**
     * Each dispatcher below forwards one SDK result to every registered listener in registration
     * order.
     */
    private void onInitComplete( boolean billingSupported, boolean subscriptionsSupported ) {
    	
    	Log.d( TAG, "onInitComplete()" );
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onInitComplete( billingSupported, subscriptionsSupported );
        }
    }
    

    private void onOfferings( Offerings offerings ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onOfferings( offerings );
        }
    }
    private void onOfferingsError( PurchasesError error ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onOfferingsError( error );
        }
    }
    
    
    private void onSubscriptions( List<StoreProduct> skus ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onSubscriptions( skus );
        }
    }
    private void onSubscriptionsError( PurchasesError error ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onSubscriptionsError( error );
        }
    }
    
    private void onPurchase( StoreTransaction purchase, CustomerInfo purchaserInfo ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onPurchase( purchase, purchaserInfo );
        }
    }
    /**
     * Forwards the error as given, including the null sent when starting a purchase throws.
     */
    private void onPurchaseError( PurchasesError error, boolean userCancelled ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onPurchaseError( error, userCancelled );
        }
    }
    
    private void onRestore( CustomerInfo purchaserInfo ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onRestore( purchaserInfo );
        }
    }
    /**
     * Used for both restore and login failures.
     */
    private void onRestoreError( PurchasesError error ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onRestoreError( error );
        }
    }
    
    private void onLogin( CustomerInfo purchaserInfo ) {
    	
        for( RevenueCatListener listener: listeners ) {
        	listener.onLogin( purchaserInfo );
        }
    }
}
