#!/usr/bin/env bash
# Compiles the whole tree, ignoring build/sources-not-built.txt, and prints the number of compiler
# errors per folder (Kotlin compiles first: javac's errors show only once every Kotlin file compiles).
# The full log is left in target/whole-tree.log.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
mvn -B -q compile -Dsources.all=true > target/whole-tree.log 2>&1
status=$?
app="$PWD/target/generated-sources/app/"
# each error once: the summary after "Failed to execute goal" repeats them
sed '/Failed to execute goal/q' target/whole-tree.log | grep -oE '\[ERROR\] /.*' > target/whole-tree.errors
sed -E "s#^\[ERROR\] ${app}##; s#(:\[| *: *\().*##" target/whole-tree.errors \
  | while read -r file; do
      if [ -e "src/main/java/$file" ]; then dirname "src/main/java/$file"; else dirname "stubs/$file"; fi
    done \
  | sort | uniq -c | sort -k2
echo "errors: $(wc -l < target/whole-tree.errors)"
if grep -q 'Failed to execute goal org.jetbrains.kotlin' target/whole-tree.log; then
  echo "stage: Kotlin (javac has not run yet)"
fi
exit $status
