package app.vendor;

import android.content.ContentResolver;

import app.store.FrameworkStore;

/**
 * Container for the data store having abstraction of various data storage used by the library for
 * the VendorId operation.
 */
public final class VendorIdStore
{
    public final String vendorId;
    public final ContentResolver resolver;
    public final FrameworkStore settings;

    public VendorIdStore( final FrameworkStore settings, final ContentResolver resolver, final String vendorId )
    {
        this.vendorId = vendorId;
        this.resolver = resolver;
        this.settings = settings;
    }
}
