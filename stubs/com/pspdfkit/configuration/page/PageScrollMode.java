// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageScrollMode (scrolling is always continuous).
package com.pspdfkit.configuration.page;

public enum PageScrollMode { CONTINUOUS }
