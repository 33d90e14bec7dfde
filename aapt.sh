#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs that maven-dependency-plugin copied to
# target/aar, then make R (and target/smartphoto.ap_ for Robolectric) with Debian's aapt.
set -e
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*/*.aar; do
    dir=target/unpacked-aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in
        target/aar/test/*)
            unzip -qo "$dir/classes.jar" -d target/test-classes ;;
        *)
            unzip -qo "$dir/classes.jar" -d target/classes
            if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/smartphoto.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
