#!/usr/bin/env bash
# Runs Maven on this project: `bash tools/build.sh test`, `bash tools/build.sh test -Dtest=RunApp`.
# Gradle-made POMs name many AARs without <type>aar</type>, so Maven asks for jars that do not exist.
# Before the real build, each such AAR is fetched and copied to the project-local file repository
# .aar-shim/ under the jar name Maven wants (tools/aar.groovy later treats it as the AAR it is).
set -euo pipefail
cd "$(dirname "$0")/.."
repo="$HOME/.m2/repository"
for pass in 1 2 3 4 5 6; do
    missing=$(mvn -B dependency:resolve -DincludeScope=test 2>&1 | grep -i "could not be resolved\|could not find artifact" \
        | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.+-]+' | grep -v '^com\.valmedex:' | sort -u || true)
    [ -z "$missing" ] && break
    for gav in $missing; do
        IFS=: read -r g a _ v <<<"$gav"
        dir="${g//.//}/$a/$v"
        echo "aar-shim: $g:$a:$v"
        mvn -B -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false
        mkdir -p ".aar-shim/$dir"
        cp "$repo/$dir/$a-$v.aar" ".aar-shim/$dir/$a-$v.jar"
        rm -f "$repo/$dir/$a-$v.jar.lastUpdated"
    done
done
exec mvn -B "$@"
