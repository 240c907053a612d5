/*
 * Stand-in for the Facebook SDK's GraphResponse: only passed along with a Graph answer.
 */
package com.facebook;

public class GraphResponse {
}
