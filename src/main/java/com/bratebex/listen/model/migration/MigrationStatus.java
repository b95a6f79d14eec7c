package com.bratebex.listen.model.migration;

/**
 * Whether a migration screen is off, shown, or shown with a skip option.
 */
public enum MigrationStatus {
    STATUS_OFF,
    STATUS_ON,
    STATUS_SKIP
}
