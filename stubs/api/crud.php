<?php
// Stand-in for the app's backend: crud.php for the record tables in TABLES (_lib.php).
// GET t,q,status,from,to -> [row]: q = case-insensitive substring over the text columns, status =
// case-insensitive equality (on `type` for transactions), from/to inclusive on exp_date (expenses),
// tx_date (transactions) or the creation date. POST t,action=save|delete[,id,...] -> the stored row;
// save with a blank id creates (within the free plan's limits), with an id updates only the sent keys.
// Rows: integer id, every other field a string; works add `_dt` (created), transactions `_date`.
require __DIR__ . '/_lib.php';

$u = user();
$uid = (int)$u['id'];
$t = $_REQUEST['t'] ?? '';
if (!isset(TABLES[$t])) fail('Unknown table');
$cols = TABLES[$t];

function row_out(string $t, array $r): array
{
    $o = ['id' => (int)$r['id']];
    foreach ($r as $k => $v) if ($k !== 'id' && $k !== 'user_id') $o[$k] = (string)$v;
    if ($t === 'works') $o['_dt'] = $o['created_at'];
    if ($t === 'transactions') $o['_date'] = $o['tx_date'] !== '' ? $o['tx_date'] : substr($o['created_at'], 0, 10);
    return $o;
}

function find(string $t, int $uid, $id)
{
    return q("SELECT * FROM $t WHERE id = ? AND user_id = ?", [(int)$id, $uid])->fetch();
}

if ($_SERVER['REQUEST_METHOD'] === 'GET') {
    $sql = "SELECT * FROM $t WHERE user_id = ?";
    $args = [$uid];
    if (($s = trim($_GET['q'] ?? '')) !== '') {
        $sql .= ' AND (' . implode(' OR ', array_map(fn($c) => "instr(lower($c), lower(?)) > 0", $cols)) . ')';
        $args = array_merge($args, array_fill(0, count($cols), $s));
    }
    if (($s = trim($_GET['status'] ?? '')) !== '') {
        $sql .= ' AND lower(' . ($t === 'transactions' ? 'type' : 'status') . ') = lower(?)';
        $args[] = $s;
    }
    $day = ['expenses' => 'exp_date', 'transactions' => "coalesce(nullif(tx_date, ''), substr(created_at, 1, 10))"][$t]
        ?? 'substr(created_at, 1, 10)';
    if (($s = trim($_GET['from'] ?? '')) !== '') { $sql .= " AND $day >= ?"; $args[] = $s; }
    if (($s = trim($_GET['to'] ?? '')) !== '') { $sql .= " AND $day <= ?"; $args[] = $s; }
    ok(array_map(fn($r) => row_out($t, $r), q("$sql ORDER BY id DESC", $args)->fetchAll()));
}

$action = p('action', '');
$id = trim(p('id', ''));
if ($action === 'delete') {
    $row = find($t, $uid, $id) ?: fail('Record not found');
    q("DELETE FROM $t WHERE id = ?", [$row['id']]);
    ok(row_out($t, $row), 'Deleted');
}
if ($action !== 'save') fail('Unknown action');

$sent = array_values(array_filter($cols, fn($c) => isset($_POST[$c])));
if ($id !== '') {
    $row = find($t, $uid, $id) ?: fail('Record not found');
    if ($sent) {
        q("UPDATE $t SET " . implode(', ', array_map(fn($c) => "$c = ?", $sent)) . ' WHERE id = ?',
            array_merge(array_map(fn($c) => (string)$_POST[$c], $sent), [$row['id']]));
    }
    $id = (int)$row['id'];
} else {
    check_limit($uid, $t);
    $vals = [];
    foreach ($cols as $c) $vals[] = (string)p($c, '');
    q("INSERT INTO $t (user_id, " . implode(', ', $cols) . ', created_at) VALUES (?' . str_repeat(', ?', count($cols) + 1) . ')',
        array_merge([$uid], $vals, [now()]));
    $id = (int)db()->lastInsertId();
    if (in_array($t, ['tasks', 'followups', 'works']) && trim(p('status', '')) === '') {
        q("UPDATE $t SET status = 'Pending' WHERE id = ?", [$id]);
    }
}
if ($t === 'invoices') {
    $r = find($t, $uid, $id);
    q("UPDATE invoices SET remaining = ?, invoice_no = ? WHERE id = ?", [money((float)$r['total'] - (float)$r['paid']),
        $r['invoice_no'] !== '' ? $r['invoice_no'] : sprintf('INV-%04d', $id), $id]);
}
ok(row_out($t, find($t, $uid, $id)), 'Saved');
