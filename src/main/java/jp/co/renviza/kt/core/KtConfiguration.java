/*
 * Plain holder for settings passed to a KtFactory: a cache directory path, a system data download
 * URL and a NetworkInfoProvider. Both strings start empty and the provider starts null; setters
 * store values without checks, so null can be set as well.
 */
package jp.co.renviza.kt.core;

public final class KtConfiguration {

    private String cacheDirectoryPath = "";

    private String systemDataDownloadUrl = "";

    private NetworkInfoProvider networkInfoProvider = null;

    public String getCacheDirectoryPath() {
        return cacheDirectoryPath;
    }

    public void setCacheDirectoryPath(String cacheDirectoryPath) {
        this.cacheDirectoryPath = cacheDirectoryPath;
    }

    public String getSystemDataDownloadUrl() {
        return systemDataDownloadUrl;
    }

    public void setSystemDataDownloadUrl(String systemDataDownloadUrl) {
        this.systemDataDownloadUrl = systemDataDownloadUrl;
    }

    public void setNetworkInfoProvider(NetworkInfoProvider networkInfoProvider) {
        this.networkInfoProvider = networkInfoProvider;
    }

    public NetworkInfoProvider getNetworkInfoProvider() {
        return networkInfoProvider;
    }

}
