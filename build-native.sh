#!/bin/sh
# Builds the JNI shims in stubs/native (stand-ins for the maker's native wrappers) against Debian's libraries.
set -e
jh=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o target/native/libspeexresampler.so stubs/native/speexresampler.c -lspeexdsp
