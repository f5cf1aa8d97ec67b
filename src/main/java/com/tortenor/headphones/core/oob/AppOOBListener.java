/*
 * Callback through which each first-launch page asks its host for the next page.
 */
package com.tortenor.headphones.core.oob;

import androidx.fragment.app.Fragment;

interface AppOOBListener {
    void navigate(Fragment fragment);
}
