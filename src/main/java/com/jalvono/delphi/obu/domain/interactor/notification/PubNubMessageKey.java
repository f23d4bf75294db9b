/*
 * Lists the top-level JSON keys that a PubNub message may carry. PubNubProcessorService looks each
 * key up with valueOf, so a constant name must match its key exactly, including case. Each
 * toString override returns the constant's own name.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

/*
Class to hold a list of all the possible Keys that notify
a receiver a specific payload type.
 */
public enum PubNubMessageKey {

     /**
      * The service has no case for this constant, so its values get no processor and are skipped.
      */
     UNKNOWN {
          @Override
          public String toString() {
               return "UNKNOWN";
          }
     },

     // DONT ADD DEBUG KEYS HERE.
     vehicleLocation {
          @Override
          public String toString() {
               return "vehicleLocation";
          }
     },
     vehicleEngineStatus {
          @Override
          public String toString() {
               return "vehicleEngineStatus";
          }
     },
     vehicleAlerts {
          @Override
          public String toString() {
               return "vehicleAlerts";
          }
     },
     dtcs {
          @Override
          public String toString() {
               return "dtcs";
          }
     },
     /**
      * Mapped to no processor in the service, so values under this key are ignored.
      */
     request {
          @Override
          public String toString() {
               return "request";
          }
     },
     ignitionCycles {
          @Override
          public String toString() {
               return "ignitionCycles";
          }
     },
     wifiState {
          @Override
          public String toString() {
               return "wifiState";
          }
     },
    ecoDrive {
        @Override
        public String toString() {
            return "ecoDrive";
        }

    },
    userMessages {
        @Override
        public String toString() {
            return "userMessages";
        }
    };
}
