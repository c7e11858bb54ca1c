package com.torbedor.iReader.plugin.modules.driftbottle;

import com.torbedor.iReader.module.idriver.Transactor;

/**
 * The binder of the drift-bottle module, which plugins call through.
 */
public interface DriftBottleConnection extends Transactor {
}
