/*
 * Stand-in for okgo's HttpHeaders: an ordered map of request headers.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
