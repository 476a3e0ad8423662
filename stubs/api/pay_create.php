<?php
// Stand-in for the app's backend: pay_create.php (plan, days) records a pending order for a catalogue
// choice and returns {order_id, payment_url}; the url is the stand-in's pay.php page, which takes no payment.
require __DIR__ . '/_lib.php';

$u = user();
$choice = null;
foreach (CATALOGUE as $c) if ($c['code'] === p('plan') && $c['days'] === (int)p('days', 0)) $choice = $c;
if (!$choice) fail('Unknown plan');
$oid = 'ORD' . date('YmdHis') . bin2hex(random_bytes(3));
q('INSERT INTO payments (user_id, order_id, plan, plan_name, days, amount, status, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)',
    [$u['id'], $oid, $choice['code'], $choice['name'], $choice['days'], $choice['price'], 'pending', now()]);
$base = 'http://' . $_SERVER['HTTP_HOST'] . rtrim(dirname($_SERVER['SCRIPT_NAME']), '/');
ok(['order_id' => $oid, 'payment_url' => "$base/pay.php?order_id=" . urlencode($oid)], 'Order created');
