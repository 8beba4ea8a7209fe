// Stand-in for the PhotoView library, which no registry here serves: its matrix-change listener,
// under the name the app's code calls it by.
package com.github.chrisbanes.photoview;

/** Hears each change of a PhotoView's zoom. */
public interface d {

    void a();
}
