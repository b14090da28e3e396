// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageScrollDirection (vertical unless HORIZONTAL is set).
package com.pspdfkit.configuration.page;

public enum PageScrollDirection { HORIZONTAL }
