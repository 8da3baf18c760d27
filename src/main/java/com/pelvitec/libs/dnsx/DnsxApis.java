/*
 * Java-side bridge to the native "dnsx" library, which is loaded when the class initialises. start
 * hands this instance and four address strings from a DnsxConfigParameters to native code, and
 * stop calls the native stop. dnsxStatusCallback turns integer status and error codes into enum
 * values and forwards them to whichever listener is registered, if any.
 */
package com.pelvitec.libs.dnsx;

import logging.DnsxLogger;

public class DnsxApis {

    static {
        DnsxLogger.d("Linked DNSX library");
        // Runs once at class initialisation, before any native method can be called; if the
        // library cannot be found, loading throws UnsatisfiedLinkError.
        System.loadLibrary("dnsx");
    }

    private static native void startDnsx(DnsxApis dnsxApis, String listenAddress, String upstreamAddress, String secondaryAddress, String bootstrapAddress);

    private static native void stopDnsx();


    public DnsxEventListener listener;

    public DnsxApis() {
        DnsxLogger.e("DNSX apis created");
        listener = null;
    }

    public void registerDnsxListener(DnsxEventListener dnsxListener) {
        DnsxLogger.e("registerDnsxListener");
        this.listener = dnsxListener;
    }

    public void unregisterDnsxListener() {
        DnsxLogger.e("unregisterDnsxListener");
        listener = null;
    }

    public void dnsxStatusCallback(int status, int error) throws UnknownLibraryStatus {
        DnsxLogger.e("dnsxStatusCallback status: %s error:%s ", status, error);

        DnsxState dnsxState = DnsxState.Companion.fromInt(status);
        DnsxStopReason stopReason = DnsxStopReason.Companion.fromInt(error);

        // Both codes must map, so even a STARTING status with an unmapped error code throws.
        if (stopReason == null || dnsxState == null)
            throw new UnknownLibraryStatus("Unknown status or error type from library");

        switch (dnsxState) {
            case STARTING: {
                // Reads the field once into a local, so a concurrent unregister between the null
                // check and the call cannot cause a NullPointerException.
                DnsxEventListener currentListener = this.listener;
                if (currentListener != null)
                    currentListener.onStarting();
                break;
            }
            case STARTED: {
                DnsxEventListener currentListener = this.listener;
                if (currentListener != null)
                    currentListener.onStarted();
                break;
            }
            case STOPPED: {
                DnsxEventListener currentListener = this.listener;
                if (currentListener != null)
                    currentListener.onStopped(dnsxState, stopReason);
                break;
            }
            // Any other state is only logged and not forwarded.
            default:
                DnsxLogger.d("Unknown status type: " + dnsxState + " error: " + stopReason);
        }
    }

    public void start(DnsxConfigParameters parameters) {
        DnsxLogger.d("Start DNSX");
        startDnsx(this, parameters.generateListenAddress(),
                parameters.generateUpstreamAddress(), parameters.generateSecondaryAddress(),
                parameters.generateBoostrapAddress());
    }

    public void stop() {
        DnsxLogger.d("Stop DNSX");
        stopDnsx();
    }

}
