package com.jalvono.delphi.obu.domain.model.keyfob;

/**
 * Base class for commands sent to the OBU.
 */
public class ObuMessage {
}
