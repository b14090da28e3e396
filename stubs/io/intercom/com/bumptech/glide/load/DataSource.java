// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.load.DataSource: same values as the real Glide's.
package io.intercom.com.bumptech.glide.load;

public enum DataSource { LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE }
