// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageFitMode (pages always fit the screen width).
package com.pspdfkit.configuration.page;

public enum PageFitMode { FIT_TO_SCREEN }
