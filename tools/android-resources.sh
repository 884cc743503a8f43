#!/usr/bin/env bash
# Puts the classes of the AAR dependencies (copied to target/aars) into target/classes (test-scope ones
# into target/test-classes), and makes R and the resource APK (target/loan.ap_, read by Robolectric)
# with Debian's aapt. The arguments: the build directory (target), and the class path holding the Jetifier.
set -euo pipefail
cd "$(dirname "$0")/.."
t="${1:-target}"
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=()
pkgs=(com.obvono.ui com.minofen.liveness com.jalvilin.upgrade)
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
done
# AARs built against the old support library get AndroidX names, as Jetifier gives them in an Android build
support=()
for j in "$t"/aar/*/classes.jar; do
    if [ "$(unzip -p "$j" | grep -ac 'android/support/' || true)" != 0 ]; then support+=("$j"); fi
done
if [ ${#support[@]} -gt 0 ]; then java -cp "$2" tools/Jetify.java "${support[@]}"; fi
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$t/classes" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# the test libraries that come as AARs (androidx.test) go to the test class path
mkdir -p "$t/test-classes"
for a in "$t"/test-aars/*.aar; do
    unzip -qqo "$a" classes.jar -d "$t/aar/test" && unzip -qqo "$t/aar/test/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/loan.ap_"
