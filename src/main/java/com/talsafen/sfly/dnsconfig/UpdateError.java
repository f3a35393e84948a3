package com.talsafen.sfly.dnsconfig;

/**
 * Why a DNS config download failed. ConfigUpdater hands it to Callback.onFailure.
 */
public class UpdateError {

    private String errorMsg;

    public UpdateError(String errorMsg) {
        // Kept as given, so getErrorMsg returns null when null was passed in.
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Result of ConfigUpdater.startDownLoadConfig, called on the thread that ran the download.
     */
    public interface Callback<T> {
        void onSuccess();

        void onFailure(T error);
    }
}
