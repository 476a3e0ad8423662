<?php
// Stand-in for the app's backend: balance.php, the daily balance / note counter. Reply shapes:
//   GET  -> [{"id":<int>, "day":"yyyy-MM-dd", "past":"<JSON text>", "today":"<JSON text>"}], newest day first;
//           past/today are the texts the app posted, e.g. [{"label":"500 x 2","amt":"1000"}].
//   POST day, past, today -> upsert by day; data null, message "Saved".
require __DIR__ . '/_lib.php';

$u = user();
if ($_SERVER['REQUEST_METHOD'] === 'POST') {
    $day = p('day', '');
    if (!preg_match('/^\d{4}-\d{2}-\d{2}$/', $day)) fail('Day must be yyyy-MM-dd');
    q('INSERT INTO balances (user_id, day, past, today) VALUES (?, ?, ?, ?)
       ON CONFLICT (user_id, day) DO UPDATE SET past = excluded.past, today = excluded.today',
        [$u['id'], $day, p('past', '[]'), p('today', '[]')]);
    ok(null, 'Saved');
}
ok(array_map(fn($r) => ['id' => (int)$r['id'], 'day' => $r['day'], 'past' => (string)$r['past'], 'today' => (string)$r['today']],
    q('SELECT * FROM balances WHERE user_id = ? ORDER BY day DESC', [$u['id']])->fetchAll()));
