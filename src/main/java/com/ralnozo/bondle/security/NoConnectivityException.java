/*
 * An IOException whose getMessage always returns the localized no-internet string from the
 * application-wide context.
 */
package com.ralnozo.bondle.security;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return BondleApp.APPLICATION_CONTEXT.getString(R.string.no_internet_connection);
    }
}
