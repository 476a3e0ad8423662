<?php
// Stand-in for the app's backend: the shared pieces every endpoint includes (SQLite storage,
// bearer-token auth, the {success, message, data} reply, free-plan limits and usage).
// The database file is $STUB_DB (default stubs/data.sqlite); the schema is created on first use.

ini_set('display_errors', '0');
header('Content-Type: application/json; charset=utf-8');

const SESSION_MSG = 'Session expire ho gaya, dobara login karein';

/** Record tables of crud.php and the columns each one stores besides id, user_id, created_at. */
const TABLES = [
    'works' => ['name', 'mobile', 'income_ref', 'caste_ref', 'domicile_ref', 'amount', 'status',
        'income_done', 'caste_done', 'domicile_done'],
    'transactions' => ['name', 'mobile', 'aadhaar4', 'type', 'amount', 'note', 'tx_date'],
    'invoices' => ['invoice_no', 'customer', 'customer_mobile', 'customer_address', 'items',
        'subtotal', 'tax', 'total', 'paid', 'remaining', 'status'],
    'orders' => ['name', 'mobile', 'service', 'application_no', 'amount', 'status', 'note'],
    'blog' => ['title', 'slug', 'content', 'status'],
    'pages' => ['title', 'slug', 'content', 'status'],
    'tasks' => ['title', 'details', 'remind_at', 'status'],
    'followups' => ['name', 'mobile', 'details', 'follow_date', 'status'],
    'expenses' => ['title', 'amount', 'category', 'exp_date', 'note'],
    'services' => ['name', 'rate', 'category', 'details'],
];

/** Free plan: resource => limit. customers and services are running totals, the rest per month. */
const LIMITS = ['customers' => 50, 'invoices' => 50, 'services' => 50, 'tasks' => 100,
    'followups' => 100, 'expenses' => 200];
const TOTAL_RES = ['customers', 'services'];

/** Paid plan choices offered by plans.php and accepted by pay_create.php. */
const CATALOGUE = [
    ['code' => 'pro', 'name' => 'Pro', 'price' => 199, 'days' => 30],
    ['code' => 'pro', 'name' => 'Pro', 'price' => 1499, 'days' => 365],
];
const FEATURES = ['reports', 'whatsapp', 'export'];

set_exception_handler(function (Throwable $e) {
    error_log((string)$e);
    fail('Server error. Thodi der baad try karein.');
});

function reply(bool $ok, ?string $msg, $data): never
{
    // A null data is left out: the app reads data as an absent-or-object field.
    $out = ['success' => $ok, 'message' => $msg];
    if ($data !== null) $out['data'] = $data;
    echo json_encode($out, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES);
    exit;
}

function ok($data, ?string $msg = null): never { reply(true, $msg, $data); }

function fail(string $msg, $data = null): never { reply(false, $msg, $data); }

function db(): PDO
{
    static $pdo = null;
    if ($pdo) return $pdo;
    $pdo = new PDO('sqlite:' . (getenv('STUB_DB') ?: __DIR__ . '/../data.sqlite'));
    $pdo->setAttribute(PDO::ATTR_ERRMODE, PDO::ERRMODE_EXCEPTION);
    $pdo->setAttribute(PDO::ATTR_DEFAULT_FETCH_MODE, PDO::FETCH_ASSOC);
    $pdo->exec('PRAGMA busy_timeout = 5000');
    $pdo->exec('CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,
        mobile TEXT UNIQUE, email TEXT, password TEXT, token TEXT UNIQUE, fcm_token TEXT, created_at TEXT)');
    $pdo->exec('CREATE TABLE IF NOT EXISTS otps (email TEXT PRIMARY KEY, code TEXT, created_at TEXT)');
    $pdo->exec('CREATE TABLE IF NOT EXISTS settings (user_id INTEGER, k TEXT, v TEXT, PRIMARY KEY (user_id, k))');
    $pdo->exec('CREATE TABLE IF NOT EXISTS customers (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,
        name TEXT, phone TEXT, due_date TEXT, created_at TEXT)');
    $pdo->exec('CREATE TABLE IF NOT EXISTS entries (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,
        customer_id INTEGER, date TEXT, kind TEXT, amount REAL, note TEXT, created_at TEXT)');
    $pdo->exec('CREATE TABLE IF NOT EXISTS balances (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,
        day TEXT, past TEXT, today TEXT, UNIQUE (user_id, day))');
    $pdo->exec('CREATE TABLE IF NOT EXISTS payments (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,
        order_id TEXT UNIQUE, plan TEXT, plan_name TEXT, days INTEGER, amount REAL, status TEXT, created_at TEXT)');
    foreach (TABLES as $t => $cols) {
        $pdo->exec("CREATE TABLE IF NOT EXISTS $t (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, "
            . implode(' TEXT, ', $cols) . ' TEXT, created_at TEXT)');
    }
    return $pdo;
}

/** Runs one parameterised statement. */
function q(string $sql, array $args = []): PDOStatement
{
    $st = db()->prepare($sql);
    $st->execute($args);
    return $st;
}

function now(): string { return date('Y-m-d H:i:s'); }

function money($x): string { return number_format((float)$x, 2, '.', ''); }

/** A posted field, or $def when it was not sent. */
function p(string $k, $def = null) { return $_POST[$k] ?? $def; }

/** The user of the bearer token; anything else ends the request with the session message. */
function user(): array
{
    $h = $_SERVER['HTTP_AUTHORIZATION'] ?? (getallheaders()['Authorization'] ?? '');
    $tok = preg_match('/^Bearer\s+(\S+)$/i', trim($h), $m) ? $m[1] : '';
    $u = $tok === '' ? false : q('SELECT * FROM users WHERE token = ?', [$tok])->fetch();
    if (!$u) fail(SESSION_MSG);
    return $u;
}

/** The User object of login/register. */
function user_out(array $u): array
{
    return ['id' => (int)$u['id'], 'name' => $u['name'], 'mobile' => $u['mobile'],
        'email' => (string)$u['email'], 'token' => $u['token']];
}

/** Rows of $res the user holds: all of them for running totals, else those created this month. */
function usage(int $uid, string $res): int
{
    if (in_array($res, TOTAL_RES)) return (int)q("SELECT COUNT(*) FROM $res WHERE user_id = ?", [$uid])->fetchColumn();
    return (int)q("SELECT COUNT(*) FROM $res WHERE user_id = ? AND substr(created_at, 1, 7) = ?",
        [$uid, date('Y-m')])->fetchColumn();
}

/** Refuses a create over the free plan's limit for $res. */
function check_limit(int $uid, string $res): void
{
    if (!isset(LIMITS[$res]) || usage($uid, $res) < LIMITS[$res]) return;
    $l = LIMITS[$res];
    fail(in_array($res, TOTAL_RES) ? "Free plan limit reached: up to $l $res. Upgrade to Pro for unlimited."
        : "Free plan limit reached: $l $res per month. Upgrade to Pro for unlimited.");
}

/** The plans.php `me` object; the stand-in has no way to a paid plan, so it is always free. */
function me(array $u): array
{
    $usage = [];
    foreach (LIMITS as $res => $l) $usage[$res] = usage((int)$u['id'], $res);
    $first = (int)q('SELECT MIN(id) FROM users')->fetchColumn();
    return ['plan' => 'free', 'plan_name' => 'Free', 'is_owner' => (int)$u['id'] === $first,
        'days_left' => 0, 'lifetime' => false, 'trial_available' => false, 'trial_days' => 7,
        'features' => array_fill_keys(FEATURES, false), 'limits' => LIMITS, 'usage' => $usage];
}

/** A month's (yyyy-MM) income: invoices' paid (by creation date) plus works' amount (created that month). */
function month_income(int $uid, string $ym): float
{
    $sum = 0.0;
    foreach (['invoices' => 'paid', 'works' => 'amount'] as $t => $c) {
        $sum += (float)q("SELECT coalesce(sum(CAST($c AS REAL)), 0) FROM $t WHERE user_id = ? AND substr(created_at, 1, 7) = ?",
            [$uid, $ym])->fetchColumn();
    }
    return round($sum, 2);
}

/** A month's (yyyy-MM) expense: expenses' amount by exp_date. */
function month_expense(int $uid, string $ym): float
{
    return round((float)q('SELECT coalesce(sum(CAST(amount AS REAL)), 0) FROM expenses WHERE user_id = ? AND substr(exp_date, 1, 7) = ?',
        [$uid, $ym])->fetchColumn(), 2);
}
