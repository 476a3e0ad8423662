<?php
// Stand-in for the app's backend: report.php?month=yyyy-MM. Reply shape (fixed with the report screen):
//   {"month":"yyyy-MM", "income":<num>, "expense":<num>, "profit":<num>}
// income = invoices' paid (invoices created in the month) + works' amount (created in the month);
// expense = expenses' amount (exp_date in the month); profit = income - expense.
require __DIR__ . '/_lib.php';

$u = user();
$ym = $_GET['month'] ?? '';
if (!preg_match('/^\d{4}-(0[1-9]|1[0-2])$/', $ym)) fail('Month must be yyyy-MM');
$income = month_income((int)$u['id'], $ym);
$expense = month_expense((int)$u['id'], $ym);
ok(['month' => $ym, 'income' => $income, 'expense' => $expense, 'profit' => round($income - $expense, 2)]);
