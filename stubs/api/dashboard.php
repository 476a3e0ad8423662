<?php
// Stand-in for the app's backend: dashboard.php -> Dash, computed from the stored rows:
// {works, completed, pending, income:"0.00", transactions, invoices, invoice_total:"0.00",
//  months:[{month:"Jan", income, expense}] (last 6 months, oldest first), recent:[{title, status, date}] (latest 5 works)}.
// income = all invoices' paid + all works' amount; statuses compare case-insensitively.
require __DIR__ . '/_lib.php';

$u = user();
$uid = (int)$u['id'];
$one = fn(string $sql) => q($sql, [$uid])->fetchColumn();

$months = [];
for ($i = 5; $i >= 0; $i--) {
    $m = strtotime(date('Y-m-01') . " -$i month");
    $months[] = ['month' => date('M', $m), 'income' => month_income($uid, date('Y-m', $m)),
        'expense' => month_expense($uid, date('Y-m', $m))];
}
$recent = array_map(fn($r) => ['title' => (string)$r['name'], 'status' => (string)$r['status'], 'date' => $r['created_at']],
    q('SELECT name, status, created_at FROM works WHERE user_id = ? ORDER BY id DESC LIMIT 5', [$uid])->fetchAll());

ok([
    'works' => (int)$one('SELECT COUNT(*) FROM works WHERE user_id = ?'),
    'completed' => (int)$one("SELECT COUNT(*) FROM works WHERE user_id = ? AND lower(status) = 'completed'"),
    'pending' => (int)$one("SELECT COUNT(*) FROM works WHERE user_id = ? AND lower(status) = 'pending'"),
    'income' => money($one('SELECT coalesce(sum(CAST(paid AS REAL)), 0) FROM invoices WHERE user_id = ?')
        + $one('SELECT coalesce(sum(CAST(amount AS REAL)), 0) FROM works WHERE user_id = ?')),
    'transactions' => (int)$one('SELECT COUNT(*) FROM transactions WHERE user_id = ?'),
    'invoices' => (int)$one('SELECT COUNT(*) FROM invoices WHERE user_id = ?'),
    'invoice_total' => money($one('SELECT coalesce(sum(CAST(total AS REAL)), 0) FROM invoices WHERE user_id = ?')),
    'months' => $months,
    'recent' => $recent,
]);
