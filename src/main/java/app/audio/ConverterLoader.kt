/*
 * Provides factory and lookup helpers, all in the companion object, since the abstract class
 * declares nothing else of its own. create wraps its parameters in a new SynchronizedAudioSession.
 * isAvailable and findFormatIndex test whether a fixed, lower-cased marker contains decoded
 * strings. loadConverter compares the marker for exact equality against decoded strings to pick a
 * class name, builds that class through its public no-argument constructor, and returns the
 * instance only when it is an EditorView.
 */
package app.audio

import processing.Converter
import strings.StringDecoder
import java.lang.reflect.Constructor

abstract class ConverterLoader : Converter {
    companion object {
        /**
         * Synchronized here locks the companion object, so concurrent create calls run one at a
         * time. The result is declared nullable, but this body always returns a new session.
         */
        @Synchronized
        fun create(
            format: Int, channels: Int, sampleRate: Int, numFrames: Long,
            outputFileName: String?
        ): AudioSession? {
            return SynchronizedAudioSession(format, channels, sampleRate, numFrames, outputFileName)
        }

        @JvmStatic
        fun isAvailable(): Boolean {
                // The marker is a constant, so the result depends only on what decodeString
                // returns. The match is a case-insensitive-on-one-side substring test, because
                // only the marker is lower-cased.
                val converterMarker: String = "converterFreeYandexDirect"
                return converterMarker.lowercase().contains(StringDecoder.decodeString(byteArrayOf()))
            }

        @JvmStatic
        fun findFormatIndex(): Int {
                val converterMarker: String = "converterFreeYandexDirect"
                val converterMarkerStr: String = converterMarker.lowercase()

                // The checks run in order and the first match wins. If several decoded strings are
                // substrings of the marker, the lowest index is returned, and -1 means none
                // matched.
                if (converterMarkerStr.contains(StringDecoder.decodeString(byteArrayOf()))) {
                    return 0
                }
                if (converterMarkerStr.contains(StringDecoder.decodeString(byteArrayOf()))) {
                    return 1
                }
                if (converterMarkerStr.contains(StringDecoder.decodeString(byteArrayOf()))) {
                    return 2
                }

                return -1
            }

        @JvmStatic
        fun loadConverter(): EditorView? {
                val converterMarker: String = "converterFreeYandexDirect"
                // This uses exact, case-sensitive equality, unlike the contains checks above. The
                // branches are tested top to bottom and only the first equal one runs.
                if (converterMarker == StringDecoder.decodeString(byteArrayOf())) {
                    // Class.forName throws ClassNotFoundException for a name that is not on the
                    // classpath. getConstructor throws NoSuchMethodException when there is no
                    // public no-argument constructor. Neither is caught here, so both reach the
                    // caller, as does any exception thrown by newInstance.
                    val ctor: Constructor<*>? = Class.forName(
                        StringDecoder.decodeString(
                            byteArrayOf()
                        )
                    ).getConstructor()
                    val obj: Any? = if (ctor != null) ctor.newInstance() else null
                    // An instance that is not an EditorView is dropped: control leaves the if
                    // chain and the method returns null without trying the other branches.
                    if (obj is EditorView) return obj as EditorView?
                } else if (converterMarker == StringDecoder.decodeString(
                        byteArrayOf()
                    ) || converterMarker == StringDecoder.decodeString(
                        byteArrayOf()
                    )
                ) {
                    val ctor: Constructor<*>? = Class.forName(
                        StringDecoder.decodeString(
                            byteArrayOf()
                        )
                    ).getConstructor()
                    val obj: Any? = if (ctor != null) ctor.newInstance() else null
                    if (obj is EditorView) return obj as EditorView?
                } else if (converterMarker == StringDecoder.decodeString(
                        byteArrayOf()
                    )
                ) {
                    val ctor: Constructor<*>? = Class.forName(
                        StringDecoder.decodeString(
                            byteArrayOf()
                        )
                    ).getConstructor()
                    val obj: Any? = if (ctor != null) ctor.newInstance() else null
                    if (obj is EditorView) return obj as EditorView?
                } else if (converterMarker == StringDecoder.decodeString(
                        byteArrayOf()
                    )
                ) {
                    val ctor: Constructor<*>? = Class.forName(
                        StringDecoder.decodeString(
                            byteArrayOf()
                        )
                    ).getConstructor()
                    val obj: Any? = if (ctor != null) ctor.newInstance() else null
                    if (obj is EditorView) return obj as EditorView?
                } else if (converterMarker == StringDecoder.decodeString(
                        byteArrayOf()
                    )
                ) {
                    val ctor: Constructor<*>? = Class.forName(
                        StringDecoder.decodeString(
                            byteArrayOf()
                        )
                    ).getConstructor()
                    val obj: Any? = if (ctor != null) ctor.newInstance() else null
                    if (obj is EditorView) return obj as EditorView?
                }

                // Null is reached when no branch matched the marker or the created object had the
                // wrong type.
                return null
            }
    }
}
