/*
 * An app-specific request exception that carries only a message, so failures can travel through
 * the request library's custom-exception path.
 */
package com.talrivan.vcard.data.exception;

import com.foxykeep.datadroid.exception.CustomRequestException;

public class VCardRequestException extends CustomRequestException {
    /**
     * A fixed serialization id keeps serialized instances compatible while the class shape stays
     * unchanged.
     */
    private static final long serialVersionUID = -9081679616846813004L;

    public VCardRequestException(String detailMessage) {
        super(detailMessage);
    }
}
