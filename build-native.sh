#!/bin/sh
# Builds the JNI shims in stubs/native (stand-ins for the maker's native wrappers) against Debian's libraries.
set -e
jh=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
mkdir -p target/native
cc="gcc -shared -fPIC -O2 -I$jh/include -I$jh/include/linux"
$cc -o target/native/libspeexresampler.so stubs/native/speexresampler.c -lspeexdsp
$cc -o target/native/libffmpeg-wrapper.so stubs/native/ffmpeg-wrapper.c -lavformat -lavcodec -lswresample -lavutil
$cc -o target/native/libgaldalio-wrapper.so stubs/native/galdalio-wrapper.c -lwavpack
$cc -o target/native/libvorbis-shim.so stubs/native/vorbis-shim.c -lvorbisenc -lvorbis -logg
