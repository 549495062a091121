package com.norvivik.doyao.ext.share;

import com.norvivik.doyao.skeleton.share.ShareFacade;

import dagger.Provides;

/**
 * Provides the share facade, which is this module itself.
 */
@dagger.Module
public class NorvivikShareModule implements ShareFacade {

    @Provides
    ShareFacade providesShareNavigator() {
        return this;
    }
}
