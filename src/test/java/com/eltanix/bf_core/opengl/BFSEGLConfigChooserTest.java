/*
 * Tests how BFSEGLConfigChooser picks an EGL config, using FakeEgl, whose eglChooseConfig filters
 * a fixed list of configs. Each config holds six attribute values, which valueOf reads by their
 * position in ATTRIBUTES. FakeEgl enforces only lower bounds and renderable bits, so the chooser
 * can apply its upper limits only through its own eglGetConfigAttrib reads. Every other EGL call
 * throws, so a chooser that used one would fail the test.
 */
package com.eltanix.bf_core.opengl;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BFSEGLConfigChooserTest
{
    /** A config: red, green, blue, alpha, depth, renderable type. */
    private static class Config extends EGLConfig
    {
        /**
         * Values follow the order of ATTRIBUTES; an array shorter than six would make valueOf
         * throw ArrayIndexOutOfBoundsException.
         */
        final int[] m_values;
        Config(int... values) { m_values = values; }
    }

    private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_RENDERABLE_TYPE };

    /**
     * Finds the attribute's index in ATTRIBUTES and returns the value at that index; an attribute
     * that is not listed reads as 0, so a positive minimum for it matches no config.
     */
    private static int valueOf(Config config, int attribute)
    {
        for(int i = 0; i < ATTRIBUTES.length; i++) if(ATTRIBUTES[i] == attribute) return config.m_values[i];
        return 0;
    }

    /**
     * A fake EGL10 that matches configs as eglChooseConfig does: sizes at least, renderable bits all
     * present. (A class, not a Proxy: a Proxy initializes EGL10, whose constants need native EGL.)
     */
    private static class FakeEgl implements EGL10
    {
        private final Config[] m_configs;
        FakeEgl(Config... configs) { m_configs = configs; }

        /**
         * spec is a list of attribute and value pairs ending at EGL_NONE. A config passes when
         * every listed size is at least the requested value and, for EGL_RENDERABLE_TYPE, every
         * requested bit is set: asking for bit 4 rejects a value of 1 but accepts 5. Matches keep
         * the order of the list.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] out, int size, int[] count)
        {
            List<Config> matching = new ArrayList<Config>();
            for(Config config : m_configs)
            {
                boolean ok = true;
                for(int i = 0; spec[i] != EGL10.EGL_NONE; i += 2)
                {
                    int value = valueOf(config, spec[i]);
                    // The &= keeps ok false once any pair fails, but the whole spec is still
                    // walked.
                    ok &= (spec[i] == EGL10.EGL_RENDERABLE_TYPE) ? (value & spec[i + 1]) == spec[i + 1] : value >= spec[i + 1];
                }
                if(ok) matching.add(config);
            }
            // A null out array only asks for the count, as in EGL's two-call pattern; otherwise at
            // most size configs are copied, while count[0] always holds the full number of
            // matches.
            for(int i = 0; out != null && i < Math.min(size, matching.size()); i++) out[i] = matching.get(i);
            count[0] = matching.size();
            return true;
        }
        /**
         * Answers from the same table that eglChooseConfig filters, so attribute reads and
         * matching always agree.
         */
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { value[0] = valueOf((Config) config, attribute); return true; }
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw new UnsupportedOperationException(); }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw new UnsupportedOperationException(); }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw new UnsupportedOperationException(); }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw new UnsupportedOperationException(); }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw new UnsupportedOperationException(); }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw new UnsupportedOperationException(); }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw new UnsupportedOperationException(); }
        public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
        public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
        public EGLSurface eglGetCurrentSurface(int r) { throw new UnsupportedOperationException(); }
        public EGLDisplay eglGetDisplay(Object n) { throw new UnsupportedOperationException(); }
        public boolean eglInitialize(EGLDisplay d, int[] v) { throw new UnsupportedOperationException(); }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw new UnsupportedOperationException(); }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw new UnsupportedOperationException(); }
        public String eglQueryString(EGLDisplay d, int n) { throw new UnsupportedOperationException(); }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw new UnsupportedOperationException(); }
        public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
        public boolean eglTerminate(EGLDisplay d) { throw new UnsupportedOperationException(); }
        public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
        public boolean eglWaitNative(int e, Object b) { throw new UnsupportedOperationException(); }
    }

    /**
     * Red and blue take 4 to 5 bits, green 4 to 6 and depth 16 to 24, while alpha is never set;
     * contextLevel is the only setting the two tests vary.
     */
    private static BFSEGLConfigChooser opaqueChooser(int contextLevel)
    {
        BFSEGLConfigChooser chooser = new BFSEGLConfigChooser();
        chooser.setRedSize(4, 5);
        chooser.setGreenSize(4, 6);
        chooser.setBlueSize(4, 5);
        chooser.setDepthSize(16, 24);
        chooser.setContextLevel(contextLevel);
        return chooser;
    }

    @Test
    public void picksAConfigWithinTheRangesAndTheContextLevel()
    {
        // rgba8888 breaks the red and blue limits (8 > 5), but FakeEgl still matches it, since it
        // checks only minimums; es1Only and es2 fit every size and differ only in depth and
        // renderable bits.
        Config rgba8888 = new Config(8, 8, 8, 8, 24, 5);
        Config es1Only = new Config(5, 6, 5, 0, 16, 1);
        Config es2 = new Config(5, 6, 5, 0, 24, 5);
        EGL10 egl = new FakeEgl(rgba8888, es1Only, es2);

        // At level 2 the chooser must reject es1Only by its renderable bits and rgba8888 by its
        // sizes, which leaves es2.
        assertSame(es2, opaqueChooser(2).chooseConfig(egl, null));
        assertSame(es1Only, opaqueChooser(1).chooseConfig(egl, null));
    }

    @Test
    public void failsWhenNoConfigFits()
    {
        try
        {
            // The only config is too wide in red and blue, so nothing fits the ranges.
            opaqueChooser(2).chooseConfig(new FakeEgl(new Config(8, 8, 8, 8, 24, 5)), null);
            fail("expected no config");
        }
        catch(IllegalArgumentException expected)
        {
        }
        try
        {
            // This config fits every size range but lacks the renderable bits that level 2 needs.
            opaqueChooser(2).chooseConfig(new FakeEgl(new Config(5, 6, 5, 0, 16, 1)), null);
            fail("expected no ES 2 config");
        }
        catch(IllegalArgumentException expected)
        {
        }
    }
}
