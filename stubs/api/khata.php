<?php
// Stand-in for the app's backend: khata.php, the customer ledger. Reply shapes (fixed with the khata screen):
//   GET op=list          -> {"customers":[{id,name,phone,due_date,balance}], "get":<num>, "give":<num>}
//                           balance = sum(gave) - sum(got) (positive = you will get);
//                           get = sum of positive balances, give = sum of |negative balances|.
//   GET op=entries&id=   -> {"customer":{id,name,phone,due_date,balance}, "entries":[{id,customer_id,date,kind,amount,note}]}
//                           entries oldest first (date, then id); date is yyyy-MM-dd, kind "gave"|"got".
//   POST action=save_customer {name,phone,due_date[,id]} -> the stored customer
//        action=set_due {id,due_date}                    -> the stored customer
//        action=delete_customer {id}                     -> the deleted customer (its entries go too)
//        action=save_entry {customer_id,kind,amount,note,date[,id]} -> the stored entry
//        action=delete_entry {id}                        -> the deleted entry
// A blank id creates, an id updates only the sent fields. New customers count against the free plan's limit.
require __DIR__ . '/_lib.php';

$u = user();
$uid = (int)$u['id'];

const BAL = "(SELECT coalesce(sum(CASE kind WHEN 'gave' THEN amount ELSE -amount END), 0) FROM entries e WHERE e.customer_id = c.id)";

function customer(int $uid, $id)
{
    $r = q('SELECT c.*, ' . BAL . ' AS balance FROM customers c WHERE c.id = ? AND c.user_id = ?', [(int)$id, $uid])->fetch();
    return $r ? cust_out($r) : null;
}

function cust_out(array $r): array
{
    return ['id' => (int)$r['id'], 'name' => (string)$r['name'], 'phone' => (string)$r['phone'],
        'due_date' => (string)$r['due_date'], 'balance' => round((float)$r['balance'], 2)];
}

function entry(int $uid, $id)
{
    $r = q('SELECT * FROM entries WHERE id = ? AND user_id = ?', [(int)$id, $uid])->fetch();
    return $r ? ['id' => (int)$r['id'], 'customer_id' => (int)$r['customer_id'], 'date' => $r['date'],
        'kind' => $r['kind'], 'amount' => (float)$r['amount'], 'note' => (string)$r['note']] : null;
}

if ($_SERVER['REQUEST_METHOD'] === 'GET') {
    $op = $_GET['op'] ?? '';
    if ($op === 'list') {
        $list = [];
        $get = $give = 0.0;
        foreach (q('SELECT c.*, ' . BAL . ' AS balance FROM customers c WHERE c.user_id = ? ORDER BY c.id DESC', [$uid]) as $r) {
            $c = cust_out($r);
            if ($c['balance'] > 0) $get += $c['balance']; else $give -= $c['balance'];
            $list[] = $c;
        }
        ok(['customers' => $list, 'get' => round($get, 2), 'give' => round($give, 2)]);
    }
    if ($op === 'entries') {
        $c = customer($uid, $_GET['id'] ?? 0) ?? fail('Customer not found');
        $ids = q('SELECT id FROM entries WHERE customer_id = ? ORDER BY date, id', [$c['id']])->fetchAll(PDO::FETCH_COLUMN);
        ok(['customer' => $c, 'entries' => array_map(fn($i) => entry($uid, $i), $ids)]);
    }
    fail('Unknown op');
}

$id = trim(p('id', ''));
switch (p('action', '')) {
    case 'save_customer':
        if ($id === '') {
            if (trim(p('name', '')) === '') fail('Please enter the customer name');
            check_limit($uid, 'customers');
            q('INSERT INTO customers (user_id, name, phone, due_date, created_at) VALUES (?, ?, ?, ?, ?)',
                [$uid, trim(p('name')), trim(p('phone', '')), p('due_date', ''), now()]);
            ok(customer($uid, db()->lastInsertId()), 'Customer added');
        }
        $c = customer($uid, $id) ?? fail('Customer not found');
        foreach (['name', 'phone', 'due_date'] as $k) {
            if (isset($_POST[$k])) q("UPDATE customers SET $k = ? WHERE id = ?", [trim($_POST[$k]), $c['id']]);
        }
        ok(customer($uid, $c['id']), 'Customer saved');
    case 'set_due':
        $c = customer($uid, $id) ?? fail('Customer not found');
        q('UPDATE customers SET due_date = ? WHERE id = ?', [p('due_date', ''), $c['id']]);
        ok(customer($uid, $c['id']), 'Due date saved');
    case 'delete_customer':
        $c = customer($uid, $id) ?? fail('Customer not found');
        q('DELETE FROM entries WHERE customer_id = ?', [$c['id']]);
        q('DELETE FROM customers WHERE id = ?', [$c['id']]);
        ok($c, 'Customer deleted');
    case 'save_entry':
        $e = $id === '' ? null : (entry($uid, $id) ?? fail('Entry not found'));
        $cid = p('customer_id', $e['customer_id'] ?? '');
        $kind = p('kind', $e['kind'] ?? '');
        $amount = p('amount', $e['amount'] ?? '');
        if (!customer($uid, $cid)) fail('Customer not found');
        if (!in_array($kind, ['gave', 'got'])) fail('Entry kind must be gave or got');
        if (!is_numeric($amount) || $amount <= 0) fail('Please enter an amount above zero');
        $vals = [(int)$cid, (p('date', '') ?: ($e['date'] ?? date('Y-m-d'))), $kind, (float)$amount, trim(p('note', $e['note'] ?? ''))];
        if ($e) {
            q('UPDATE entries SET customer_id = ?, date = ?, kind = ?, amount = ?, note = ? WHERE id = ?', [...$vals, $e['id']]);
            ok(entry($uid, $e['id']), 'Entry saved');
        }
        q('INSERT INTO entries (customer_id, date, kind, amount, note, user_id, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)',
            [...$vals, $uid, now()]);
        ok(entry($uid, db()->lastInsertId()), 'Entry saved');
    case 'delete_entry':
        $e = entry($uid, $id) ?? fail('Entry not found');
        q('DELETE FROM entries WHERE id = ?', [$e['id']]);
        ok($e, 'Entry deleted');
}
fail('Unknown action');
