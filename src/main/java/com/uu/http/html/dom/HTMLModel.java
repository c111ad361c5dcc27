/*
 * Empty base class that the link model A extends.
 */
package com.uu.http.html.dom;

public class HTMLModel {
}
