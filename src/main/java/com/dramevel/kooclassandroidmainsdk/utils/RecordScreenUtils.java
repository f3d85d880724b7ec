/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class RecordScreenUtils{
}
