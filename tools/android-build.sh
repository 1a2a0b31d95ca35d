#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and compiles the app's and the libraries'
# resources with Debian's aapt (R for the app and each library package, and target/resources.ap_).
# Run by Maven in generate-sources, after copy-dependencies has filled target/aar*.
set -eu
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()

# $1 = aar, $2 = where its classes go ('' = res only)
unpack() {
    local dir="$target/aar-unpacked/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -n "$2" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        rm -rf "$2/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        if [ -f "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
for aar in "$target"/aar-res/*.aar; do [ -f "$aar" ] && unpack "$aar" ""; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
