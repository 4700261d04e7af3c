package com.qihoo360.qos.library;

/**
 * The providers of the device-identifier (MSA) SDK that QosService serves from. DEFAULT stands for
 * no SDK: it is never ready, so the service answers no identifier.
 */
public abstract class MsaProviders {

    /** Answers the identifiers once the SDK has started. */
    public interface IdSupplier {
        boolean isSupported();

        String getAAID();

        String getVAID();

        String getOAID();

        String getUDID();

        void shutDown();
    }

    /** Told by the SDK whether the phone supports the identifiers, with their supplier. */
    public interface IIdentifierListener {
        void OnSupport(boolean isSupport, IdSupplier idSupplier);
    }

    public static final MsaProviders DEFAULT = new MsaProviders() {
        @Override
        public boolean isProvidersReady() {
            return false;
        }
    };

    public abstract boolean isProvidersReady();
}
