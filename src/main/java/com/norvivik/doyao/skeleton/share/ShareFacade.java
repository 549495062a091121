package com.norvivik.doyao.skeleton.share;

/**
 * Social sharing.
 */
public interface ShareFacade {
}
