<?php
// Stand-in for the app's backend: plans.php, a billing stand-in that always answers unpaid. Reply shape:
//   {"me":{plan:"free", plan_name:"Free", is_owner, days_left:0, lifetime:false, trial_available:false, trial_days:7,
//          features:{reports:false, whatsapp:false, export:false}, limits:{res:int}, usage:{res:int}},
//    "plans":[{code, name, price, days, features:{reports:true, whatsapp:true, export:true}}]  (one per plan+duration),
//    "history":[{plan_name, days, amount, status, date}]  (orders made through pay_create.php, newest first),
//    "pending":{order_id, plan, days, amount, status} | null, "pay_enabled":true, "server_reminders":false}
// usage counts the stored rows (customers, services: all; invoices, tasks, followups, expenses: this month).
require __DIR__ . '/_lib.php';

$u = user();
$pays = q('SELECT * FROM payments WHERE user_id = ? ORDER BY id DESC', [$u['id']])->fetchAll();
$pending = null;
foreach ($pays as $r) {
    if ($r['status'] === 'pending') {
        $pending = ['order_id' => $r['order_id'], 'plan' => $r['plan'], 'days' => (int)$r['days'],
            'amount' => (float)$r['amount'], 'status' => $r['status']];
        break;
    }
}
ok([
    'me' => me($u),
    'plans' => array_map(fn($c) => $c + ['features' => array_fill_keys(FEATURES, true)], CATALOGUE),
    'history' => array_map(fn($r) => ['plan_name' => $r['plan_name'], 'days' => (int)$r['days'], 'amount' => (float)$r['amount'],
        'status' => $r['status'], 'date' => $r['created_at']], $pays),
    'pending' => $pending,
    'pay_enabled' => true,
    'server_reminders' => false,
]);
