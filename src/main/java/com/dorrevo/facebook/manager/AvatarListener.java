package com.dorrevo.facebook.manager;

import com.dorrevo.facebook.Avatar;

/**
 * Receives a loaded avatar, or null when none could be loaded.
 */
public interface AvatarListener extends AvatarRequest {
    void onAvatarLoaded(Avatar avatar, boolean fromFacebook);
}
