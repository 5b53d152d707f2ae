/*
 * Contract for model objects that replace their null fields with defaults in place.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

public interface Sanitize 
{
    void sanitize();
}
