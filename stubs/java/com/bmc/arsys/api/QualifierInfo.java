// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed qualification: comparisons of a field ('name' or 'id') with a "string" or a number by
 * = != < <= > >= and LIKE (% as wildcard), joined by AND, OR, NOT and parentheses. A selection
 * field compares by item name or number. The empty qualification matches every entry.
 */
public class QualifierInfo {
    /**
     * No token here can contain a $, so a qualification such as 'Status' = $NULL$ fails with a
     * syntax error in this stub, while the AR server accepts $NULL$ and other $KEYWORD$ values in
     * qualifications.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('[^']*'|\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|!=|<=|>=|[=<>()]|[A-Za-z]+)");

    final Predicate<Map<Integer, Value>> test;
    private final List<String> tokens = new ArrayList<>();
    private final Form form;
    private int position = 0;

    QualifierInfo(Form form, String qualification) throws ARException {
        this.form = form;
        String text = qualification == null ? "" : qualification.trim();
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length()) {
            if (!matcher.find(end) || matcher.start() != end) {
                throw new ARException("Syntax error in qualification at: " + text.substring(end));
            }
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        test = tokens.isEmpty() ? entry -> true : or();
        if (position < tokens.size()) {
            throw new ARException("Syntax error in qualification at: " + tokens.get(position));
        }
    }

    private Predicate<Map<Integer, Value>> or() throws ARException {
        Predicate<Map<Integer, Value>> result = and();
        while (accept("OR")) {
            result = result.or(and());
        }
        return result;
    }

    private Predicate<Map<Integer, Value>> and() throws ARException {
        Predicate<Map<Integer, Value>> result = not();
        while (accept("AND")) {
            result = result.and(not());
        }
        return result;
    }

    private Predicate<Map<Integer, Value>> not() throws ARException {
        if (accept("NOT")) {
            return not().negate();
        }
        if (accept("(")) {
            Predicate<Map<Integer, Value>> inner = or();
            expect(")");
            return inner;
        }
        return comparison();
    }

    private Predicate<Map<Integer, Value>> comparison() throws ARException {
        Field field = field(next());
        String operator = next().toUpperCase();
        if (!List.of("=", "!=", "<", "<=", ">", ">=", "LIKE").contains(operator)) {
            throw new ARException("Syntax error in qualification: unknown operator " + operator);
        }
        Object literal = literal(field, next());
        Integer id = field.getFieldID();
        if (operator.equals("LIKE")) {
            // Only % becomes a wildcard here, and _ and bracketed character sets are matched as
            // literal text in this stub, unlike the AR server, where LIKE also treats _ as any
            // single character and [ ] as a character set.
            Pattern like = Pattern.compile(Pattern.quote(literal.toString()).replace("%", "\\E.*\\Q"), Pattern.DOTALL);
            return entry -> {
                Object value = comparable(entry.get(id));
                return value != null && like.matcher(value.toString()).matches();
            };
        }
        return entry -> {
            Object value = comparable(entry.get(id));
            if (value == null) {
                return operator.equals("!=");
            }
            int order = compare(value, literal);
            switch (operator) {
                case "=": return order == 0;
                case "!=": return order != 0;
                case "<": return order < 0;
                case "<=": return order <= 0;
                case ">": return order > 0;
                default: return order >= 0;
            }
        };
    }

    /** A field given as 'name' or 'id'. */
    private Field field(String token) throws ARException {
        if (token.startsWith("'")) {
            String name = token.substring(1, token.length() - 1);
            for (Field field : form.fields.values()) {
                if (field.name.equals(name) || String.valueOf(field.getFieldID()).equals(name)) {
                    return field;
                }
            }
        }
        throw new ARException("Field does not exist on the form: " + token);
    }

    private Object literal(Field field, String token) throws ARException {
        if (token.startsWith("\"")) {
            String text = token.substring(1, token.length() - 1);
            if (field.getFieldLimit() instanceof SelectionFieldLimit && !text.matches("\\d+")) {
                for (EnumItem item : ((SelectionFieldLimit) field.getFieldLimit()).getValues()) {
                    if (item.getEnumItemName().equals(text)) {
                        return new BigDecimal(item.getEnumItemNumber());
                    }
                }
                throw new ARException("Selection value [" + text + "] is not valid for field " + field.getFieldID());
            }
            return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : text;
        }
        if (token.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(token);
        }
        throw new ARException("Syntax error in qualification: expected a value at " + token);
    }

    /** A field value for comparing and sorting: a number where the value is one, else its text. */
    static Object comparable(Value value) {
        String text = value == null ? null : value.toString();
        if (text != null && (value.getValue() instanceof Number || value.getValue() instanceof Timestamp
                || value.getValue() instanceof Time)) {
            return new BigDecimal(text);
        }
        return text;
    }

    static int compare(Object first, Object second) {
        if (first instanceof BigDecimal && second instanceof BigDecimal) {
            return ((BigDecimal) first).compareTo((BigDecimal) second);
        }
        return first.toString().compareTo(second.toString());
    }

    private boolean accept(String token) {
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws ARException {
        if (!accept(token)) {
            throw new ARException("Syntax error in qualification: expected " + token);
        }
    }

    private String next() throws ARException {
        if (position >= tokens.size()) {
            throw new ARException("Syntax error in qualification: unexpected end");
        }
        return tokens.get(position++);
    }
}
