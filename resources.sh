#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where javac and surefire see them, and has
# aapt (v1) make R and the resource package Robolectric loads. Maven calls it with the build folder.
set -euo pipefail
cd "$(dirname "$0")"
build=${1:-target}
aars=$build/aar
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"

for aar in "$aars"/*.aar; do
    dir=${aar%.aar}-aar
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    case $(basename "$aar") in
        monitor.aar|espresso-idling-resource.aar) out=$build/test-classes ;;
        *) out=$build/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
done

# The app's resources first, then the AARs' in pom order (dependents first): the first match wins.
order=$(awk '/<artifactId>/ { gsub(/.*<artifactId>|<\/artifactId>.*/, ""); a = $0 }
             /<type>aar<\/type>/ { print a }' pom.xml)
res_args=() packages=()
for name in $order; do
    dir=$aars/$name-aar
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
