/*
 * An empty class with no fields, constructor arguments or methods.
 */
package com.calravel.rbm.data

class Bookmark
