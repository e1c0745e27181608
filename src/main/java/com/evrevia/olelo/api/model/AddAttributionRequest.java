/*
 * Builds an attribution request by reflection: each map key that names a public field sets that
 * field to the entry's value as a string.
 */
package com.evrevia.olelo.api.model;

import java.util.Map;

import timber.log.Timber;

public class AddAttributionRequest {
    
    public static AddAttributionRequest fromAFAttributes(Map<String, Object> attributes) {
        AddAttributionRequest newRequest = new AddAttributionRequest();
        
        // A key with no matching public field makes getField throw, and a null value makes
        // toString throw. Either is logged, that key is skipped, and the loop goes on with the
        // rest; is_first_launch is skipped before any lookup.
        for(String key : attributes.keySet()) {
            if (key.equals("is_first_launch")) {
                continue;
            }
            try {
                AddAttributionRequest.class.getField(key).set(newRequest, attributes.get(key).toString());
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        
        return newRequest;
    }
    
    /**
     * Field names must match the incoming keys exactly, because the factory looks them up by name;
     * renaming one stops it from being filled.
     */
    public String af_message;
    public String af_status;
    public String media_source;
    public String install_time;
    public String click_time;
    public String af_channel;
    public String campaign;
    public String adset;

    public String adgroup_id;
    public String http_referer;
    public String adset_id;
    public String campaign_id;
    public String agency;
    public String retargeting_conversion_type;
}
