/*
 * Assisted-injection factory: the caller supplies the pass-through message processor on each call,
 * and the created processor's other dependencies are injected.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessor;

/**
 * Creates {@link ObuMessageProcessor} instances.
 */
public interface ObuMessageProcessorFactory {

    ObuMessageProcessor create(@Assisted("OttPassThroughMessageProcessor") OttPassThroughMessageProcessor ottPassThroughMessageProcessor);

}
