package com.teltevo.tallerbike.model.electronicBilling;

import java.io.Serializable;

/**
 * The tax authority's answer to an electronic document, with its XML in base64.
 */
public class Callback implements Serializable {

    private String respuesta_xml;

    public String getRespuesta_xml() {
        return respuesta_xml;
    }
}
