#!/bin/sh
# Usage: sh create_data_conf.sh <table>
# Writes <table>.data.conf from the table's columns: the table name, a label line, one
# @name@origin line per data column and one @name@partition line per partition column.
# The label and the categories are defaults for the user to edit by hand.
table=$1
desc=$(hive -S -e "desc $table") || exit 1
echo "$desc" | awk -v table="$table" '
  /^# Partition Information/ { part = 1; next }
  /^#/ || NF == 0 { next }
  part { partition[$1] = 1; next }
  { cols[++n] = $1 }
  END {
    print table
    print "@" cols[1]
    for (i = 1; i <= n; i++) if (!(cols[i] in partition)) print "@" cols[i] "@origin"
    for (i = 1; i <= n; i++) if (cols[i] in partition) print "@" cols[i] "@partition"
  }' > "$table.data.conf"
