/*
 * An empty serializable base type for transfer objects.
 */
package com.ixnetix.lib.http;

import java.io.Serializable;

public class BaseDto implements Serializable {

}
