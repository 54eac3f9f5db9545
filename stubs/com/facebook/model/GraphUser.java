/* Stand-in for the Facebook SDK's GraphUser, which no registry serves here: the signed-in account. */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

    private final String username;
    private final GraphLocation location;
    private final Map<String, Object> map = new HashMap<String, Object>();

    public GraphUser(String username, String email, String city) {
        this.username = username;
        this.location = new GraphLocation(city);
        // Only the email is put in the map, whereas the SDK's user map holds every field the Graph
        // API returned.
        map.put("email", email);
    }

    public String getUsername() {
        return username;
    }

    public GraphLocation getLocation() {
        return location;
    }

    public Map<String, Object> asMap() {
        return map;
    }
}
