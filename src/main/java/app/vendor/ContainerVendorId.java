/*
 * Lets vendor ids sort by their epoch, oldest first, through compareTo; toString prints both
 * fields.
 */
package app.vendor;

/**
 * Container class to hold the vendorId along with the corresponding
 * epoch value (time).
 */
public final class ContainerVendorId implements Comparable
{
    public final String vendorId;
    public final long vendorEpoch;

    public ContainerVendorId( final String vendorId, final long epoch )
    {
        this.vendorId = vendorId;
        this.vendorEpoch = epoch;
    }

    @Override
    public int compareTo( final Object o )
    {
        // Sorts ascending by epoch: an epoch of 5 compared with 9 returns a negative value.
        // Comparing with any other type throws ClassCastException.
        return Long.compare( this.vendorEpoch, ( (ContainerVendorId) o ).vendorEpoch );
    }

    @Override
    public String toString()
    {
        return "ContainerVendorId{" + "vendorId='" + vendorId + '\'' + ", vendorEpoch=" + vendorEpoch + '}';
    }
}
