package com.norvivik.doyao.skeleton.location;

/**
 * Observer of location changes.
 */
public interface LocationObserver {
}
