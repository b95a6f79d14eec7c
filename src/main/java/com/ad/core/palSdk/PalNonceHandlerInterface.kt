package com.ad.core.palSdk

/**
 * A programmatic access nonce provider an integrator may hand to a manager; the managers only hold
 * it for the modules.
 */
interface PalNonceHandlerInterface
